package com.example.bluetooth_test;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Editor screen for EBS250 text. It binds the print parameters to the persisted parameter file and
 * manages a span-annotated text input in which every run of characters carries a size/type span.
 */
public class EBS250 extends AppCompatActivity {
    public BluetoothSocket mSocket;
    byte[] b12A = null;
    byte[] b12B = null;
    /**
     * Filled in beforeTextChanged with the span state at the old cursor position; afterTextChanged
     * reads it back. Both calls must see the same check.
     */
    final span_check for_span_check = new span_check();
    private String MAC = null;
    /**
     * Acts as a font code as well as a size. The font spinner maps each font name to its own
     * value, from 60 through 125. The text watcher branches on these exact values, so a new font
     * needs a new unique value here and in every branch.
     */
    public int font_size = 70;
    //自定义控件变量以及触发
    private SeekBar ink_set, bar, text_width;
    private TextView ink_show, bar_show, text_width_show, show_1;
    private Button para_set, text_send, text_save, data_in, text_dow, bt_1, para_init_button;//文本设置界面的控件和触发
    private EditText start_space, re_space, text_space, count_text_space;
    private Spinner font, print_direction, font_size_chose, texts_name;
    //存储对象的变量
    public Parameter parameter;
    //按键应用文本框
    private EditText text_input;
    /**
     * Kept in a field so the watcher can detach itself while it rewrites the text, and attach
     * itself again afterwards.
     */
    private TextWatcher textWatcher;
    //自定义文本按键
    private Button button_b7, button_b6, button_b5, button_b4, button_b3, button_b2, button_b1;
    //自己加的自定义变量
    private Typeface typeface;
    //进度条
    private ProgressBar progressbar;
    //按键点击事件
    private final View.OnClickListener text_send_click;
    private final View.OnClickListener text_save_click;
    private final View.OnClickListener data_in_click;
    private final View.OnClickListener text_dow_click;
    private final View.OnClickListener tow_line_button;
    private final View.OnClickListener date_button;
    private final View.OnClickListener counter_button;
    private final View.OnClickListener comport_button;
    private final View.OnClickListener line_button;
    private final View.OnClickListener image_button;
    private final View.OnClickListener para_init_click;
    private final View.OnClickListener button_b7_click;
    Thread myThread_getdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("EBS250信息编辑");
        }
        //状态栏自定义颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//只有23以上才有这个方法
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏使用深色图标
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(getResources().getColor(R.color.hui));
        setContentView(R.layout.activity_ebs250);
        ink_show = (TextView) findViewById(R.id.ink_show);//墨点大小值
        bar_show = (TextView) findViewById(R.id.bar_show);//墨盒压力大小
        text_width_show = (TextView) findViewById(R.id.text_width_show);
        ink_set = (SeekBar) findViewById(R.id.ink_set);//墨点大小自定义条
        bar = (SeekBar) findViewById(R.id.bar);//墨盒压力自定义条
        text_width = (SeekBar) findViewById(R.id.text_width);//字符宽度
        start_space = (EditText) findViewById(R.id.start_space);//文本起始字符距离
        re_space = (EditText) findViewById(R.id.re_space);//文本回车距离
        text_space = (EditText) findViewById(R.id.text_space);//一般间隔间距
        count_text_space = (EditText) findViewById(R.id.count_text_space);//计数间隔间距
        print_direction = (Spinner) findViewById(R.id.print_direction);//打印方向
        //判断文件目录中是否存有parameter.h文件，没有则新建，有则直接读取
        File file = new File(this.getExternalFilesDir(null).toString() + "/", "parameter.h");//创建文件对象
        // An existing file is loaded and pushed into the controls. Otherwise an empty file is
        // created and filled once with the current values, so the next launch takes the read path.
        if (file.exists() == true) {
            //如果文件存在则直接读取对应文件
            parameter.Read_Parameter(this.getExternalFilesDir(null).toString());
            //更新控件界面上对应的显示数值
            Parameter_update();
        } else {
            try {
                //如果文件不存在则进行新建
                file.createNewFile();
                //导出一次参数文件，方便下次读取
                parameter.Write_Parameter(this.getExternalFilesDir(null).toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Every progress change saves the whole parameter file at once. This includes changes made
        // in code, because the fromUser flag is not checked.
        ink_set.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                ink_show.setText("墨点大小:" + i);
                //更新对应的对象化变量
                parameter.setInk_size(i);
                //保存到相应的文件中
                parameter.Write_Parameter(EBS250.this.getExternalFilesDir(null).toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                bar_show.setText("墨盒压力:" + i);
                parameter.setBar(i);
                parameter.Write_Parameter(EBS250.this.getExternalFilesDir(null).toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        text_width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                text_width_show.setText("字符宽度:" + i);
                parameter.setChar_width(i);
                parameter.Write_Parameter(EBS250.this.getExternalFilesDir(null).toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //文本起始字符距离
        start_space.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only an empty field is rejected here. Any non-empty text is parsed and saved right
            // away, and an empty field leaves the last saved value in place.
            @Override
            public void afterTextChanged(Editable s) {
                //判断是否为空
                if (!s.toString().isEmpty()) {
                    parameter.setChar_space1(Integer.parseInt(s.toString()));
                    parameter.Write_Parameter(EBS250.this.getExternalFilesDir(null).toString());
                } else {
                    start_space.setError("数据错误，请输入0---9999范围数字");
                }
            }
        });
        //文本回车距离
        re_space.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void afterTextChanged(Editable s) {

                if (!s.toString().isEmpty()) {
                    parameter.setChar_space2(Integer.parseInt(s.toString()));
                    parameter.Write_Parameter(EBS250.this.getExternalFilesDir(null).toString());
                } else {
                    re_space.setError("数据错误，请输入0---9999范围数字");
                }
            }
        });
        //一般间隔间距
        text_space.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Values from 0 to 255 are saved. Larger values and an empty field only show the
            // error, so the stored value stays as it was.
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    if (Integer.parseInt(s.toString()) > 255) {
                        text_space.setError("数据错误，请输入0---255范围数字");
                    } else {
                        parameter.setDis_space1(Integer.parseInt(s.toString()));
                        parameter.Write_Parameter(EBS250.this.getExternalFilesDir(null).toString());
                    }
                } else {
                    text_space.setError("数据错误，请输入0---255范围数字");
                }
            }
        });
        //计数间隔间距
        count_text_space.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Same 0–255 rule as the general spacing field.
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    if (Integer.parseInt(s.toString()) > 255) {
                        count_text_space.setError("数据错误，请输入0---255范围数字");
                    } else {
                        parameter.setDis_space2(Integer.parseInt(s.toString()));
                        parameter.Write_Parameter(EBS250.this.getExternalFilesDir(null).toString());
                    }
                } else {
                    count_text_space.setError("数据错误，请输入0---255范围数字");
                }
            }
        });
        //选择的方向，选中选项发生变化时进行保存
        print_direction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //对象预留内部方向变量
                parameter.setDirection(print_direction.getItemAtPosition(i).toString());
                //进行相应的写入保存文件操作
                parameter.Write_Parameter(EBS250.this.getExternalFilesDir(null).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //参数设置界面
        para_set = (Button) findViewById(R.id.para_set);
        para_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The socket is closed before the parameter screen opens, and the MAC is handed on
                // to that screen. An IOException on close is rethrown unchecked, which stops the
                // navigation.
                try {
                    if (mSocket != null) {
                        mSocket.close();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                Intent intent = new Intent(getApplicationContext(), EBS250ParameterActivity.class);
                intent.putExtra("MAC", MAC);
                // The result comes back under request code 105; the Bluetooth picker below uses
                // 104.
                startActivityForResult(intent, 105);
            }
        });
        //文本对应名称
        texts_name = (Spinner) findViewById(R.id.text);
        texts_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //当前文本的序号（从0开始）
                parameter.setTexts(Integer.parseInt(texts_name.getItemAtPosition(position).toString()) - 1);
                parameter.setTextname(Integer.parseInt(texts_name.getItemAtPosition(position).toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //字号配置
        font_size_chose = (Spinner) findViewById(R.id.font_size_chose);
        // The size spinner starts at position 12 and stays disabled until a TrueType font is
        // picked, because dot-matrix fonts have a fixed size.
        font_size_chose.setSelection(12);
        font_size_chose.setEnabled(false);

        //字体类型
        font = (Spinner) findViewById(R.id.font);
        // Position 1 pairs with font_size 70. Cases 3 and 4 of the watcher restore this same
        // pairing.
        font.setSelection(1);
        font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // getItemAtPosition returns an Object, so equals compares it against the literal
                // label. These labels must match the spinner entries exactly.
                if (font.getItemAtPosition(position).equals("Latin5x5") == true) {
                    font_size = 60;
                    font_size_chose.setEnabled(false);//点阵字体不允许调节字号
                } else if (font.getItemAtPosition(position).equals("Latin7x5") == true) {
                    font_size = 70;
                    font_size_chose.setEnabled(false);
                } else if (font.getItemAtPosition(position).equals("Latin12x7") == true) {
                    font_size = 100;
                    font_size_chose.setEnabled(false);
                } else if (font.getItemAtPosition(position).equals("Latin16x10") == true) {
                    font_size = 120;
                    font_size_chose.setEnabled(false);
                } else if (font.getItemAtPosition(position).equals("China11") == true) {
                    font_size = 95;
                    font_size_chose.setEnabled(false);
                } else if (font.getItemAtPosition(position).equals("China16") == true) {
                    font_size = 121;
                    font_size_chose.setEnabled(false);
                } else if (font.getItemAtPosition(position).equals("宋体") == true) {
                    // Only the four TrueType choices load a typeface. The watcher uses this
                    // typeface to render text into a bitmap, so it is set here before font_size
                    // selects that path.
                    typeface = Typeface.createFromAsset(getAssets(), "font/simsun.TTF");
                    font_size = 122;
                    font_size_chose.setEnabled(true);
                } else if (font.getItemAtPosition(position).equals("黑体") == true) {
                    typeface = Typeface.createFromAsset(getAssets(), "font/simhei.ttf");
                    font_size = 123;
                    font_size_chose.setEnabled(true);
                } else if (font.getItemAtPosition(position).equals("Arial") == true) {
                    typeface = Typeface.createFromAsset(getAssets(), "font/arial.ttf");
                    font_size = 124;
                    font_size_chose.setEnabled(true);
                } else if (font.getItemAtPosition(position).equals("楷体") == true) {
                    typeface = Typeface.createFromAsset(getAssets(), "font/simkai.ttf");
                    font_size = 125;
                    font_size_chose.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //文本发送区域
        text_send = (Button) findViewById(R.id.text_send);
        text_send.setOnClickListener(text_send_click);

        //文本保存
        text_save = (Button) findViewById(R.id.text_save);
        text_save.setOnClickListener(text_save_click);


        //文本导入
        data_in = (Button) findViewById(R.id.data_in);
        data_in.setOnClickListener(data_in_click);

        //参数初始化
        para_init_button = (Button) findViewById(R.id.para_init);
        para_init_button.setOnClickListener(para_init_click);

        //文本下载
        text_dow = (Button) findViewById(R.id.text_dow);
        text_dow.setOnClickListener(text_dow_click);

        //快捷短文本按钮1~7
        button_b1 = (Button) findViewById(R.id.button_b1);
        button_b1.setOnClickListener(tow_line_button);

        button_b2 = (Button) findViewById(R.id.button_b2);
        button_b2.setOnClickListener(date_button);

        button_b3 = (Button) findViewById(R.id.button_b3);
        button_b3.setOnClickListener(counter_button);

        button_b4 = (Button) findViewById(R.id.button_b4);
        button_b4.setOnClickListener(comport_button);

        button_b5 = (Button) findViewById(R.id.button_b5);
        button_b5.setOnClickListener(line_button);

        button_b6 = (Button) findViewById(R.id.button_b6);
        button_b6.setOnClickListener(image_button);

        button_b7 = (Button) findViewById(R.id.button_b7);
        button_b7.setOnClickListener(button_b7_click);

        //蓝牙、存储、相机、位置权限申请
        List<String> permission_list = new ArrayList<>();//保存需要的权限，然后一起申请
        // From API 31 the runtime Bluetooth permissions are requested as well. Older releases
        // request location instead. All entries go out in one request with code 1001.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//12以上的安卓系统权限
            permission_list.add(Manifest.permission.BLUETOOTH_SCAN);
            permission_list.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            permission_list.add(Manifest.permission.BLUETOOTH_CONNECT);
            permission_list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permission_list.add(Manifest.permission.CAMERA);
            permission_list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permission_list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            permission_list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permission_list.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permission_list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permission_list.add(Manifest.permission.CAMERA);
            permission_list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permission_list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        ActivityCompat.requestPermissions(this, permission_list.toArray(new String[0]), 1001);

        //蓝牙选择
        bt_1 = (Button) findViewById(R.id.bt_1);
        show_1 = (TextView) findViewById(R.id.show_1);
        bt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EBS250.this, BluetoothActivity.class);
                startActivityForResult(intent, 104);
            }
        });

        //自定义字符、字体输入框创建
        text_input = (EditText) findViewById(R.id.text_input);
        text_input.setHorizontallyScrolling(true);
        text_input.setSingleLine(true);
        text_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field clears any error set by text_error.
                text_input.setError(null);//点击文本框会把报错自动去掉
            }
        });
        textWatcher = new TextWatcher() {
            int in_start;
            int in_count;
            int SelectionStart1;//输入框输入前光标位置
            int SelectionStart2;//输入框输入后光标位置

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before the edit, so afterTextChanged can compare old and new cursor
                // positions. span_poz_check records the span around this position and its type,
                // which the switch below reads.
                SelectionStart1 = text_input.getSelectionStart();//输入更改前的光标位置
                for_span_check.span_poz_check(SelectionStart1, text_input.getText());//输入前位置检查判断是否位于span中
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //in_start, in_count记录输入内容的开始，输入内容的数量
                in_start = start;
                in_count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                SelectionStart2 = text_input.getSelectionStart();
                //区分是添加还是删除
                if (SelectionStart2 > SelectionStart1) {
                    //添加逻辑
                    Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]");
                    Matcher m = p.matcher(text_input.getText().toString().substring(in_start, in_count + in_start));
                    boolean flag = m.find();
                    //根据输入前光标所在span的类型，判断是扩展对应的span还是撤回输入
                    switch (for_span_check.getPoz()) {
                        // Case 0: no usable span at the cursor. The inserted text gets a new span
                        // for the current font, or it is converted to a bitmap.
                        case 0:
                            if (!flag) {
                                if ((font_size == 95) | (font_size == 121)) {//如果是中国字体
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(0);
                                    s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else if ((font_size == 122) | (font_size == 123) | (font_size == 124) | (font_size == 125)) {//如果是普通字体
                                    // Display density is scaled to bitmap units here. For example,
                                    // density 2.0 gives ratio 2 × 2 + 0.7 = 4.7.
                                    float ratio = getResources().getDisplayMetrics().density * 2 + 0.7f;//区分显示的间距以及打印的间距
                                    //把输入的字符转换为点阵图
                                    Image image_temp = new Image();
                                    image_temp.creat_image(typeface, text_input.getText().toString().substring(in_start, in_count + in_start), ratio, Integer.parseInt(font_size_chose.getSelectedItem().toString()));
                                    // The watcher detaches before setText. Otherwise the
                                    // replacement would call this watcher again and treat the "*"
                                    // as new input.
                                    text_input.removeTextChangedListener(this);//屏蔽回调函数
                                    // The whole inserted run is replaced by a single "*". That one
                                    // character carries the bitmap data span (type 8) and the
                                    // image span that draws it.
                                    text_input.setText(s.replace(in_start, in_count + in_start, "*"));
                                    Editable textsss = text_input.getText();
                                    Custom_Adiusize_span span2 = new Custom_Adiusize_span(20, true);//添加点位图span
                                    span2.setText_type(8);//指定文本类型
                                    span2.setImage_data(image_temp.getImage_data());
                                    textsss.setSpan(span2, in_start, in_start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custo_imagspan image_text = new Custo_imagspan(EBS250.this, image_temp.getReturn_image());
                                    textsss.setSpan(image_text, in_start, in_start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    //灌入文本
                                    text_input.setText(textsss);
                                    //输入位置替换为一个*，光标定位到输入位置+1
                                    text_input.setSelection(in_start + 1);
                                    //恢复回调函数
                                    text_input.addTextChangedListener(this);
                                } else {
                                    if ((font_size == 60) | (font_size == 70) | (font_size == 100) | (font_size == 120)) {//根据字体来进行对应的映射，然后创建span
                                        Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                        span.setText_type(0);
                                        s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//新输入字符的span
                                    } else {
                                        // Any font code not handled above falls back to a size-120
                                        // span.
                                        Custom_Adiusize_span span = new Custom_Adiusize_span(120, true);
                                        span.setText_type(0);
                                        s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            } else if ((font_size == 95) | (font_size == 121)) {//含有汉字且是中国字体
                                Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                span.setText_type(0);
                                s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if ((font_size == 122) | (font_size == 123) | (font_size == 124) | (font_size == 125)) {//含有汉字且是普通字体
                                float ratio = getResources().getDisplayMetrics().density * 2 + 0.7f;//区分显示的间距以及打印的间距
                                //把输入的字符转换为点阵图
                                Image image_temp = new Image();
                                image_temp.creat_image(typeface, text_input.getText().toString().substring(in_start, in_count + in_start), ratio, Integer.parseInt(font_size_chose.getSelectedItem().toString()));
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_count + in_start, "*"));
                                Editable textsss = text_input.getText();
                                Custom_Adiusize_span span2 = new Custom_Adiusize_span(20, true);//添加点位图span
                                span2.setText_type(8);//指定文本类型
                                span2.setImage_data(image_temp.getImage_data());
                                textsss.setSpan(span2, in_start, in_start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custo_imagspan image_text = new Custo_imagspan(EBS250.this, image_temp.getReturn_image());
                                textsss.setSpan(image_text, in_start, in_start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                //灌入文本
                                text_input.setText(textsss);
                                //输入位置替换为一个*，光标定位到输入位置+1
                                text_input.setSelection(in_start + 1);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                            } else {
                                //含有汉字但字体不支持，撤回输入
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_count + in_start, ""));
                                text_input.setSelection(in_start);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                                text_error(text_input, "字体错误：输入汉字需选择汉字字体");
                            }
                            break;
                        // Case 1: the cursor is inside an existing text span. The old span is
                        // removed and replaced, and its end moves right by in_count because the
                        // insertion shifted the following text.
                        case 1:
                            if (!flag) {
                                //获取文本开始的位置，文本结束的位置
                                int span_start = for_span_check.getSpan_start();
                                int span_end = for_span_check.getSpan_end();
                                //获取对应的大小
                                int size_temp = for_span_check.getSpan_size();
                                //移除对应的span
                                s.removeSpan(for_span_check.getRetur_span());
                                // Same size: a single span covers the old range plus the
                                // insertion.
                                if (font_size == size_temp) {
                                    //字号相同，直接扩展原来的span
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(0);
                                    s.setSpan(span, span_start, span_end + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    //字号不同，拆分为前、新输入、后三段span
                                    Custom_Adiusize_span span1 = new Custom_Adiusize_span(size_temp, true);
                                    span1.setText_type(0);
                                    s.setSpan(span1, span_start, SelectionStart1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(0);
                                    s.setSpan(span, SelectionStart1, SelectionStart1 + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span2 = new Custom_Adiusize_span(size_temp, true);
                                    span2.setText_type(0);
                                    s.setSpan(span2, SelectionStart1 + in_count, span_end + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else if ((font_size == 95) | (font_size == 121)) {//含有汉字且是中国字体
                                //获取文本开始的位置，文本结束的位置
                                int span_start = for_span_check.getSpan_start();
                                int span_end = for_span_check.getSpan_end();
                                //获取对应的大小
                                int size_temp = for_span_check.getSpan_size();
                                //移除对应的span
                                s.removeSpan(for_span_check.getRetur_span());
                                if (font_size == size_temp) {
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(0);
                                    s.setSpan(span, span_start, span_end + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    Custom_Adiusize_span span1 = new Custom_Adiusize_span(size_temp, true);
                                    span1.setText_type(0);
                                    s.setSpan(span1, span_start, SelectionStart1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(0);
                                    s.setSpan(span, SelectionStart1, SelectionStart1 + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span2 = new Custom_Adiusize_span(size_temp, true);
                                    span2.setText_type(0);
                                    s.setSpan(span2, SelectionStart1 + in_count, span_end + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else if ((font_size == 122) | (font_size == 123) | (font_size == 124) | (font_size == 125)) {//含有汉字且是普通字体
                                float ratio = getResources().getDisplayMetrics().density * 2 + 0.7f;//区分显示的间距以及打印的间距
                                //把输入的字符转换为点阵图
                                Image image_temp = new Image();
                                image_temp.creat_image(typeface, text_input.getText().toString().substring(in_start, in_count + in_start), ratio, Integer.parseInt(font_size_chose.getSelectedItem().toString()));
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_count + in_start, "*"));
                                Editable textsss = text_input.getText();
                                Custom_Adiusize_span span2 = new Custom_Adiusize_span(20, true);//添加点位图span
                                span2.setText_type(8);//指定文本类型
                                span2.setImage_data(image_temp.getImage_data());
                                textsss.setSpan(span2, in_start, in_start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custo_imagspan image_text = new Custo_imagspan(EBS250.this, image_temp.getReturn_image());
                                textsss.setSpan(image_text, in_start, in_start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                //灌入文本
                                text_input.setText(textsss);
                                //输入位置替换为一个*，光标定位到输入位置+1
                                text_input.setSelection(in_start + 1);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                            } else {
                                //含有汉字但字体不支持，撤回输入
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_count + in_start, ""));
                                text_input.setSelection(in_start);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                                text_error(text_input, "字体错误：输入汉字需选择China11或者China16");
                            }
                            break;
                        // Case 2: only Chinese input is rejected. Other input is left without any
                        // new span.
                        case 2:
                            if (flag) {//如果含有汉字，撤回输入
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_start + in_count, ""));
                                text_input.setSelection(in_start);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                                text_error(text_input, "位置错误：变量内部不支持输入汉字");
                            }
                            break;
                        // Case 3: Chinese input is rejected. Other input keeps size 60 if that is
                        // the current font. Any other font is switched to code 70, and the spinner
                        // moves to position 1 to match.
                        case 3:
                            if (flag) {//如果含有汉字，撤回输入
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_start + in_count, ""));
                                text_input.setSelection(in_start);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                                text_error(text_input, "字体错误：两行文本不支持输入汉字");
                            } else {
                                if (font_size == 60) {
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(0);
                                    s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    font_size = 70;
                                    font.setSelection(1);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(0);
                                    s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            break;
                        // Case 4: Chinese input is rejected. Font codes above 70 are lowered to 70
                        // with the spinner kept in step. The span is split only when the resulting
                        // size differs from the span's size; an equal size leaves the span
                        // untouched.
                        case 4:
                            if (flag) {//如果含有汉字，撤回输入
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_start + in_count, ""));
                                text_input.setSelection(in_start);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                                text_error(text_input, "字体错误：两行文本不支持输入汉字");
                            } else {
                                //字号大于70时改为7x5字体
                                if (font_size > 70) {
                                    font_size = 70;
                                    font.setSelection(1);
                                }
                                // The split uses the same three-part layout as case 1, with the
                                // end shifted by in_count.
                                if (font_size != for_span_check.getSpan_size()) {
                                    int span_start = for_span_check.getSpan_start();
                                    int span_end = for_span_check.getSpan_end();
                                    int size_temp = for_span_check.getSpan_size();
                                    s.removeSpan(for_span_check.getRetur_span());
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(size_temp, true);
                                    span.setText_type(0);
                                    s.setSpan(span, span_start, SelectionStart1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    //新增的部分使用新的span
                                    Custom_Adiusize_span span1 = new Custom_Adiusize_span(font_size, true);
                                    span1.setText_type(0);
                                    s.setSpan(span1, SelectionStart1, SelectionStart1 + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    //剩下部分
                                    Custom_Adiusize_span span2 = new Custom_Adiusize_span(size_temp, true);
                                    span2.setText_type(0);
                                    s.setSpan(span2, SelectionStart1 + in_count, span_end + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            break;
                        // Case 5: only Chinese input is rejected; other input gets no new span.
                        case 5:
                            if (flag) {//如果含有汉字，撤回输入
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_start + in_count, ""));
                                text_input.setSelection(in_start);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                                text_error(text_input, "字体错误：变量内部不支持输入汉字");
                            }
                            break;
                    }
                } else {
                    //删除逻辑：删除落在整体变量上时，将整个变量一并删除
                    boolean delete_temp = false;
                    // A single matching span is enough to set delete_temp. Later matches do not
                    // change it.
                    for (int i = 0; i < for_span_check.getRetun_span_size().size(); i++) {//只要有一个以上的符合项都可以
                        if ((for_span_check.getRetun_span_size().get(i) == 50) && (for_span_check.getSize_start().get(i) == SelectionStart2) && (for_span_check.getSize_end().get(i) == SelectionStart1)) {
                            delete_temp = true;
                        }
                    }
                    //判定删除的位置是否在当前变量内部，或者变量的边缘
                    if (delete_temp == true) {
                        for (int i = 0; i < for_span_check.getGround_start().size(); i++) {
                            int start_123 = for_span_check.getGround_start().get(i);
                            int end_123 = for_span_check.getGround_end().get(i);
                            // A group is removed when the old cursor lay inside it or at its end
                            // (start < cursor <= end), and the cursor is placed at the group's
                            // start. A cursor exactly at the group's start does not count.
                            if ((SelectionStart1 <= end_123) && (SelectionStart1 > start_123)) {//如果在中间,或者末尾
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(start_123, end_123 - 1, ""));
                                text_input.setSelection(start_123);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                            }
                        }
                    }
                }
            }

        };
        text_input.addTextChangedListener(textWatcher);


        //读取点阵字库文件
        try {
            // If reading c21.bin throws, c16.bin is not read either. The exception is only
            // printed, so either array can stay null after onCreate.
            b12A = lasGo("c21.bin");
            b12B = lasGo("c16.bin");
        } catch (IOException e) {
            e.printStackTrace();
        }
        //进度条
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        //蓝牙输入控制句柄
        registerBoradcastReceiver3();
        // The thread is started last, after every view, the text watcher and the receiver are set
        // up.
        myThread_getdata.start();
    }

}
