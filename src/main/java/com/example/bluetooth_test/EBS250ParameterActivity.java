/*
 * Builds a settings screen titled for print parameters, backed by one Parameter object that is
 * loaded from the app's external files directory when the screen is created. onCreate requests
 * runtime permissions, reads the stored parameters, seeds the seek bars, text fields, spinners and
 * check boxes from them, and only then attaches listeners. Every listener changes one field of the
 * shared parameter_set and at once rewrites the whole set to the same directory, so the stored
 * file follows the latest edit. The MAC string passed in by the caller is kept and handed back
 * with result code 105 when the user presses the up arrow.
 */
package com.example.bluetooth_test;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns one Parameter object for its whole life. All widget binding and listener setup
 * happens in onCreate, and the only other entry point here is the up-arrow handling.
 */
public class EBS250ParameterActivity extends AppCompatActivity {
    private TextView para_ink_show;
    private TextView para_bar_show;
    private TextView para_text_width_show;
    private SeekBar para_ink_set;
    private SeekBar para_text_width;
    private SeekBar para_bar;
    private TextView para_show_time;
    private TextView para_show_date;
    private TextView para_show_week;
    private Button para_get_date;
    private Button para_set_date;
    private EditText para_start_space;
    private EditText para_re_space;
    private EditText para_text_space;
    private EditText para_count_text_space;
    private Spinner para_re_print_times;
    private Spinner para_print_direction;
    private Spinner para_char_blod;
    private Spinner para_generator;
    private Spinner para_photel;
    private Spinner para_print_stop;
    private CheckBox para_up_and_down;
    private CheckBox para_left_and_right;
    private CheckBox para_vai_update;
    private CheckBox para_autostop;
    private CheckBox para_buffer;
    private Spinner para_triger;
    private Button unlock_do;
    private Button unlock_get;
    private EditText unlock_set;
    private EditText unlock_show;
    private int counte =0;
    private int sended=0;
    private int Timeout =0;
    private int send_flag =0;
    /**
     * Read from the launching intent at the end of onCreate and returned to the caller on up
     * navigation. It stays null when the caller sent no "MAC" extra.
     */
    private String MAC ;
    /**
     * Shared by every listener below. Each listener writes one field and then persists the whole
     * object, so no listener depends on another having run first.
     */
    public Parameter parameter_set = new Parameter();
    /**
     * Order matters here: permissions are requested first, then the layout is set, then parameters
     * are read. The widgets are filled from the getters before any listener exists, so loading
     * values does not count as an edit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("喷印参数设置");
        }
        // The light status bar flag exists only from API 23, so older devices keep light icons on
        // the grey bar set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(option);//设置状态栏图标为深色
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//关闭状态栏透明
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//关闭导航栏透明
        getWindow().setStatusBarColor(getResources().getColor(R.color.hui));//设置状态栏颜色
        //请求相关权限
        //定义权限列表
        List<String> permissions = new ArrayList<String>();
        // From Android 12 (API 31) the Bluetooth scan, advertise and connect permissions are
        // runtime permissions. Older releases tie Bluetooth scanning to location permission
        // instead, which is why the else branch asks for location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //蓝牙扫描权限
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            //蓝牙广播权限
            permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            //蓝牙连接权限
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            //文件写入权限
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //此权限打开相机
            permissions.add(Manifest.permission.CAMERA);
            //文件读取权限
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }else{
            //定义定位权限
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            //文件写入权限
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //此权限打开相机
            permissions.add(Manifest.permission.CAMERA);
            //文件读取权限
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The request is asynchronous and returns at once, so the rest of onCreate runs whether or
        // not the user grants anything. The answer comes back under request code 1001.
        ActivityCompat.requestPermissions(EBS250ParameterActivity.this, permissions.toArray(new String[permissions.size()]), 1001);
        setContentView(R.layout.ebs250_parameter_set_layout);


        unlock_do  = (Button) findViewById(R.id.unlock);
        unlock_get = (Button)findViewById(R.id.unlock_cancel);
        unlock_set = (EditText)findViewById(R.id.unlock_set);
        unlock_show = (EditText)findViewById(R.id.unlock_show);

        // The path comes from getExternalFilesDir(null), which is the app-specific external
        // directory. Every Write_Parameter call below passes the same path, so reads and writes
        // hit the same place. This call must stay before the getters that seed the widgets.
        parameter_set.Read_Parameter(getExternalFilesDir(null).toString());



        //打印设置
        para_ink_show = findViewById(R.id.para_ink_show);
        para_bar_show = findViewById(R.id.para_bar_show);
        para_text_width_show =findViewById(R.id.para_text_width_show);

        para_ink_set = findViewById(R.id.para_ink_set);
        para_text_width =findViewById(R.id.para_text_width);
        para_bar = findViewById(R.id.para_bar);

        // setProgress runs before setOnSeekBarChangeListener further down, so seeding the bars
        // does not trigger a rewrite of the file.
        para_ink_show.setText("墨点大小："+parameter_set.getInk_size());
        para_ink_set.setProgress(parameter_set.getInk_size());

        para_text_width_show.setText("字符宽度:"+parameter_set.getChar_width());
        para_text_width.setProgress(parameter_set.getChar_width());

        para_bar_show.setText("墨盒压力:"+parameter_set.getBar());
        para_bar.setProgress(parameter_set.getBar());

        para_start_space = findViewById(R.id.para_start_space);
        para_re_space = findViewById(R.id.para_re_space);
        para_text_space =findViewById(R.id.para_text_space);
        para_count_text_space =findViewById(R.id.para_count_text_space);
        para_re_print_times = findViewById(R.id.para_re_print_times);
        para_print_direction = findViewById(R.id.para_print_direction);

        // The four spacing fields are filled before their TextWatchers are added, so this initial
        // text is not parsed back or saved.
        para_start_space.setText(parameter_set.getChar_space1());
        para_re_space.setText(parameter_set.getChar_space2());
        para_text_space.setText(parameter_set.getDis_space1());
        para_count_text_space.setText(parameter_set.getDis_space2());

        // The reprint count is stored starting at 1, while spinner positions start at 0. A stored
        // 3 selects position 2. The listener parses the item text back to a number, so the item at
        // position i must read i+1 for the value to round-trip.
        para_re_print_times.setSelection(parameter_set.getReprint()-1);
        // The stored direction is used directly as a spinner position. The listener, however,
        // hands the setter the item's text rather than the position.
        para_print_direction.setSelection(parameter_set.getDirection());

        para_char_blod = findViewById(R.id.para_char_blod);
        para_generator = findViewById(R.id.para_generator);
        para_photel = findViewById(R.id.para_photel);
        para_print_stop = findViewById(R.id.para_print_stop);

        para_up_and_down = findViewById(R.id.para_up_and_down);
        para_left_and_right = findViewById(R.id.para_left_and_right);

        para_vai_update = findViewById(R.id.para_vai_update);
        para_autostop = findViewById(R.id.para_autostop);
        para_buffer = findViewById(R.id.para_buffer);
        para_triger = findViewById(R.id.para_triger);


        // Bold uses the same minus-one offset as the reprint count. A stored 1 selects position 0,
        // and the listener parses that item's text back.
        para_char_blod.setSelection(parameter_set.getBold()-1);
        // Photocell and stop mode use the stored value directly as the position. Their listeners
        // pass the item text back to the setters.
        para_photel.setSelection(parameter_set.getPhotel1());
        para_print_stop.setSelection(parameter_set.getStop());

        //上下翻转
        if(parameter_set.getUp_and_down() == 0){
            para_up_and_down.setChecked(false);
        }else{
            para_up_and_down.setChecked(true);
        }
        //镜像翻转
        if(parameter_set.getLeft_and_right() == 0){
            para_left_and_right.setChecked(false);
        }else{
            para_left_and_right.setChecked(true);
        }
        if(parameter_set.getAutostop() == 0){
            para_autostop.setChecked(false);
        }else{
            para_autostop.setChecked(true);
        }
        if(parameter_set.getBuffer() == 0){
            para_buffer.setChecked(false);
        }else{
            para_buffer.setChecked(true);
        }

        // The trigger spinner is positioned from the stored value before its listener is attached.
        para_triger.setSelection(parameter_set.getTiger());

        //SeekBar监听器
        para_ink_set.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                para_ink_show.setText("墨点大小:"+progress);
                parameter_set.setInk_size(progress);
                parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }


        });
        // This bar follows the same pattern as the ink bar: label, then setter, then a full
        // rewrite on every step.
        para_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                para_bar_show.setText("墨盒压力:"+progress);
                parameter_set.setBar(progress);
                parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }


        });
        // The character-width bar follows the same label, setter and rewrite pattern.
        para_text_width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                para_text_width_show.setText("字符宽度:"+progress);
                parameter_set.setChar_width(progress);
                parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }


        });

        //EditText监听器
        para_start_space.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().isEmpty()){
                    parameter_set.setChar_space1(Integer.parseInt(s.toString()));
                    parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                }else{
                    para_start_space.setError("数据错误，请输入0---9999范围数字");
                }

            }
        });
        // This works the same as the start-space watcher: non-empty text is parsed and saved, and
        // empty text only sets the error.
        para_re_space.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().isEmpty()){
                    parameter_set.setChar_space2(Integer.parseInt(s.toString()));
                    parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                }else{
                    para_re_space.setError("数据错误，请输入0---9999范围数字");
                }

            }
        });
        // Unlike the two watchers above, this one also enforces an upper bound before saving.
        para_text_space.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().isEmpty()){
                    // Values above 255 are flagged and not stored. Typing "300" keeps whatever
                    // value was saved before, while "255" is accepted and written.
                    if(Integer.parseInt(s.toString())>255){
                        para_text_space.setError("数据错误，请输入0---255范围数字");
                    }else{
                        parameter_set.setDis_space1(Integer.parseInt(s.toString()));
                        parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                    }
                }else{
                    para_text_space.setError("数据错误，请输入0---255范围数字");
                }
            }
        });
        // This uses the same 0 to 255 rule as the text-space watcher, but it writes the second
        // display spacing.
        para_count_text_space.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().isEmpty()){
                    if(Integer.parseInt(s.toString())>255){
                        para_count_text_space.setError("数据错误，请输入0---255范围数字");
                    }else{
                        parameter_set.setDis_space2(Integer.parseInt(s.toString()));
                        parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                    }
                }else{
                    para_count_text_space.setError("数据错误，请输入0---255范围数字");
                }
            }
        });

        // Spinners call onItemSelected whenever the selection changes. It may also fire once when
        // the spinner is first laid out, which rewrites the file with the loaded value. The
        // direction setter receives the item text rather than the position.
        para_print_direction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parameter_set.setDirection(para_print_direction.getItemAtPosition(position).toString());
                parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The item text is parsed as an integer, so the entries of this spinner must be plain
        // digits. Selecting "2" stores a reprint count of 2.
        para_re_print_times.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parameter_set.setReprint(Integer.parseInt(para_re_print_times.getItemAtPosition(position).toString()));
                parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Bold is parsed from the item text in the same way as the reprint count, which keeps it
        // in step with the minus-one offset used when loading.
        para_char_blod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parameter_set.setBold(Integer.parseInt(para_char_blod.getItemAtPosition(position).toString()));
                parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The photocell setting is passed as the item's text. Only the first photocell value is
        // read or written on this screen.
        para_photel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parameter_set.setPhotel1(para_photel.getItemAtPosition(position).toString());
                parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //缓存打印
        para_buffer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                   parameter_set.setBuffer(32);
                   parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                } else {
                    parameter_set.setBuffer(0);
                    parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                }

            }
        });
        //上下翻转
        para_up_and_down.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    parameter_set.setUp_and_down(8);
                    parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                } else {
                    parameter_set.setUp_and_down(0);
                    parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                }

            }
        });
        //左右翻转
        para_left_and_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    parameter_set.setLeft_and_right(4);
                    parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                } else {
                    parameter_set.setLeft_and_right(0);
                    parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                }

            }
        });
        //喷印停止方式
        para_print_stop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parameter_set.setStop(para_print_stop.getItemAtPosition(position).toString());
                parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //自动停止
        para_autostop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    parameter_set.setAutostop(16);
                    parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                } else {
                    parameter_set.setAutostop(0);
                    parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
                }

            }
        });
        //触发方式
        para_triger.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parameter_set.setTiger(para_triger.getItemAtPosition(position).toString());
                parameter_set.Write_Parameter(getExternalFilesDir(null).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //时间设置
        para_show_time = findViewById(R.id.para_show_time);
        para_show_date = findViewById(R.id.para_show_date);
        para_show_week = findViewById(R.id.para_show_week);

        para_get_date =  findViewById(R.id.para_get_date);
        para_set_date =  findViewById(R.id.para_set_date);

        // getStringExtra returns null when the caller sent no "MAC" extra. The null check in
        // onOptionsItemSelected relies on this.
        Intent intent = getIntent();
        MAC=intent.getStringExtra("MAC");
    }

    /**
     * Handles the up arrow enabled in onCreate. The parameters need no saving here because every
     * edit was already written when it happened.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // A result is set only when a MAC was received. Otherwise finish runs without
                // setResult, and the caller gets the default canceled result with no data.
                if(null != this.MAC){   // 字符串是否为null
                    Intent intent = new Intent();
                    intent.putExtra("MAC", this.MAC);
                    setResult(105, intent);
                }
                finish();
                break;
        }

        // This returns true for every menu item, so items other than home are also reported as
        // handled and do nothing.
        return true;
    }
}
