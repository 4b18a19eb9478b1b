/*
 * Shows a screen that links to one remote device over an RFCOMM socket, sends typed or scanned
 * text to it, and displays what the device sends back. The menu opens a device picker (request
 * 105). Its "address,name" result sets MAC and calls connect(), which opens mSocket on a worker
 * thread. A thread started in onCreate polls mSocket's input stream while flg is true and posts
 * each chunk through handler1 into text4. Every send goes through BluetoothWrite on a new thread.
 * A scan (request 0) fills editText1, optionally cut by the range in qsp1 and qsp2. The broadcast
 * receiver and the cancel and back menu items drop the socket and clear flg, and back and
 * onDestroy also clear flag so the polling thread can end.
 */
package com.example.bluetooth_test;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class BluetoothCommunicationActivity extends AppCompatActivity {
    /**
     * Obtained in onCreate and fetched again on each picker result, before connect() uses it to
     * resolve MAC.
     */
    private BluetoothAdapter mbluetooth_adapter;
    private TextView bl_show; //显示蓝牙连接的状态
    private Button send1; //定义发送data按钮
    private EditText editText1,qsp1,qsp2;
    private TextView text4;
    private Spinner send_spinner,cut_spinner;
    /**
     * Set by cut_spinner; when true, onActivityResult keeps only the characters from qsp1 up to
     * qsp2 of each scan.
     */
    private boolean cut=false;
    /**
     * Set by send_spinner; when true, the send button and typing field are disabled and each scan
     * gets a trailing "\r", so the TextWatcher sends it.
     */
    private boolean auto_send=false;
    private String bluetooth_name;
    /**
     * The part of the picker's result before the first comma; connect() dials it, and the receiver
     * acts only on disconnects of this address.
     */
    private String MAC;
    private ImageButton SC1;

    /**
     * flg gates the inner read loop of myThread_getdata. It is set true in onCreate and on each
     * connect, and cleared on disconnect, cancel, back and in onDestroy.
     */
    volatile boolean flg = false;
    /**
     * Gates the outer loop of myThread_getdata; the thread returns only after this and flg are
     * both false, which back and onDestroy do.
     */
    volatile boolean flag = true;

    /**
     * Written by the connect thread, the receiver and the cancel item, and read by the polling and
     * send threads, hence volatile; null means not connected.
     */
    private volatile BluetoothSocket mSocket;
    /**
     * Both streams are fetched from mSocket again on every poll or send rather than kept.
     */
    private InputStream in;
    private OutputStream os;

    /**
     * Service UUID given to createRfcommSocketToServiceRecord to find the matching RFCOMM channel
     * on the remote device.
     */
    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Created during field initialisation on the main thread, so its messages are handled on the
     * UI thread, where text4 may be changed.
     */
    private Handler handler1 = new MyHandler(this);

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity from being collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BluetoothCommunicationActivity> mTarget;

        private MyHandler(BluetoothCommunicationActivity activity){
            mTarget = new WeakReference<BluetoothCommunicationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Each message replaces text4's text with the latest chunk instead of appending to it.
            mTarget.get().text4.setText(msg.obj.toString());
        }
    }

    @SuppressLint("MissingPermission")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 实现actionBar返回效果，在oncreat中
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);//设置home button可点击
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("蓝牙动态通讯");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//android 6.0以上
            // The light status-bar flag draws the bar's icons dark, to suit the color set on the
            // bar below.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(getResources().getColor(R.color.hui));

        // Asked with request code 1; the camera permission is among them because the scan button
        // opens CaptureActivity.
        String[] permissions =new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,

                Manifest.permission.CAMERA,

                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        // LOLLIPOP_MR1 is API 22, so this runs from API 23 on, where requestPermissions exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(permissions,1);
        }

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_bluetooth_communication);

        text4 = (TextView) findViewById(R.id.text4); //定义接收显示窗口为text4
        editText1 = (EditText) findViewById(R.id.editText1);
        // 监听输入框的事件变化
        editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard reports IME_ACTION_SEND, and a hardware Enter arrives as a
                // KeyEvent, down then up. IME send or the key down sends the field plus "\r".
                // Returning true consumes both key events.
                if (actionId == EditorInfo.IME_ACTION_SEND ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        String text = editText1.getText().toString()+"\r";
                        BluetoothWrite(text);
                    }
                    return true;
                }
                return false;
            }
        });
        //输入框输入自动监听
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A break at index 0 yields 0, which fails every >0 test below, so a leading break
                // sends nothing.
                if (s.length() > 0){
                    int ret1 = s.toString().indexOf("\r");
                    int ret2 = s.toString().indexOf("\n");

                    if (ret1>0 && ret2>0){
                        if (ret1>ret2)
                        {
                            // The watcher is removed around setText because setText would
                            // otherwise call afterTextChanged on this same watcher again.
                            editText1.removeTextChangedListener(this);
                            editText1.setText(s.toString().substring(0,ret2));
                            BluetoothWrite(s.toString().substring(0,ret2)+"\r");
                            editText1.addTextChangedListener(this);
                        }else
                        {
                            editText1.removeTextChangedListener(this);
                            editText1.setText(s.toString().substring(0,ret1));
                            BluetoothWrite(s.toString().substring(0,ret1)+"\r");
                            editText1.addTextChangedListener(this);
                        }
                    }
                    else if (ret1>0 && ret2<0)
                    {
                        editText1.removeTextChangedListener(this);
                        editText1.setText(s.toString().substring(0,ret1));
                        BluetoothWrite(s.toString().substring(0,ret1)+"\r");
                        editText1.addTextChangedListener(this);

                    }else if (ret2>0 && ret1<0)
                    {

                        editText1.removeTextChangedListener(this);
                        editText1.setText(s.toString().substring(0,ret2));
                        BluetoothWrite(s.toString().substring(0,ret2)+"\r");
                        editText1.addTextChangedListener(this);
                    }
                }
            }
        };

        editText1.addTextChangedListener(watcher);

        send1 = (Button) findViewById(R.id.send1); //定义发送data按钮send1
        // send1_click is a field initialiser, so it is already set when onCreate runs.
        send1.setOnClickListener(send1_click);

        send_spinner = (Spinner)findViewById(R.id.SP1);
        cut_spinner = (Spinner)findViewById(R.id.SP2);

        // Both spinners start at position 1. Which mode that is depends on their entries, since
        // the listeners below match the item text.
        send_spinner.setSelection(1);
        cut_spinner.setSelection(1);

        qsp1 = (EditText)findViewById(R.id.qsp1);
        qsp2 = (EditText)findViewById(R.id.qsp2);

        // The cut range fields stay disabled until cut_spinner chooses "启用切取".
        qsp1.setEnabled(false);
        qsp2.setEnabled(false);

        qsp1.setOnClickListener(new Button.OnClickListener() {
                                    public void onClick(View v) {
                                        // A tap clears the error mark left by a rejected or empty
                                        // cut range.
                                        qsp1.setError(null);
                                    }
                                });

        qsp2.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                qsp2.setError(null);
            }});

        send_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Matches on the item's text, so an entry with different wording leaves auto_send
                // false.
                if (send_spinner.getItemAtPosition(position).equals("自动发送")){
                    auto_send=true;
                    send1.setEnabled(false);
                    editText1.setEnabled(false);
                }else{
                    auto_send=false;
                    send1.setEnabled(true);
                    editText1.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cut_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (cut_spinner.getItemAtPosition(position).equals("启用切取")){
                    cut=true;
                    qsp1.setEnabled(true);
                    qsp2.setEnabled(true);
                }else
                {
                    cut=false;
                    qsp1.setEnabled(false);
                    qsp2.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SC1 = (ImageButton) findViewById(R.id.SC1);
        SC1.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                Intent intent= new Intent(BluetoothCommunicationActivity.this, CaptureActivity.class);
                // Request code 0 routes the scanned text to the first branch of onActivityResult.
                startActivityForResult(intent,0);
            }});

        // connect() sets flg true again after a disconnect or cancel.
        flg=true;//接收数据开关
        bl_show = (TextView) findViewById(R.id.bl_show);
        bl_show.setTextColor(Color.parseColor("#EB0D0D")); //连接前，红色未连接

        registerBoradcastReceiver4();  // 动态注册广播
        // 获取本地蓝牙适配器，即蓝牙设备
        mbluetooth_adapter = BluetoothAdapter.getDefaultAdapter(); //拿到默认的蓝牙适配器
        // A Thread can be started only once, so this one lives as long as the activity and is
        // paused and resumed through flg.
        myThread_getdata.start();  //一直运行的线程，不停地获取数据显示到text4上
    }

    //连接到远程设备
    @SuppressLint("WrongConstant")
    public void connect(){
        flg=true;//接收数据开关
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ActivityCompat.checkSelfPermission(BluetoothCommunicationActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED){
                            BluetoothDevice mdevice = mbluetooth_adapter.getRemoteDevice(MAC); // 通过地址获得设备device
                            mSocket = mdevice.createRfcommSocketToServiceRecord(uuid); // 获得蓝牙套接字
                            mSocket.connect();
                            Thread.sleep(1000);
                            // Views may only be changed on the UI thread, hence runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // mSocket may have been cleared meanwhile by the receiver or
                                    // the cancel item, so it is checked again here.
                                    if (mSocket!=null){
                                        bl_show.setTextColor(Color.parseColor("#14EB0D"));
                                    }else
                                        bl_show.setTextColor(Color.parseColor("#EB0D0D"));
                                }
                            });
                        }else {
                            Toast.makeText(BluetoothCommunicationActivity.this, "蓝牙连接失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        BluetoothDevice mdevice = mbluetooth_adapter.getRemoteDevice(MAC); // 通过地址获得设备device
                        mSocket = mdevice.createRfcommSocketToServiceRecord(uuid); // 获得蓝牙套接字
                        mSocket.connect();
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSocket!=null){
                                    bl_show.setTextColor(Color.parseColor("#14EB0D"));
                                }else
                                    bl_show.setTextColor(Color.parseColor("#EB0D0D"));
                            }
                        });
                    }
                } catch (IOException | InterruptedException e) {
                    // The link failed: drop the unconnected socket, so sends report "not connected".
                    mSocket = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bl_show.setTextColor(Color.parseColor("#EB0D0D"));
                            Toast.makeText(BluetoothCommunicationActivity.this, "蓝牙连接失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    // 发送数据按钮发送数据
    private final View.OnClickListener send1_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A carriage return ends every line sent, the same as with the editor action and the
            // watcher.
            String text = editText1.getText().toString()+"\r";//获取要发送的字符串
            BluetoothWrite(text);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the scan screen, which returns its text in the "result" extra.
        if (requestCode==0 && resultCode==RESULT_OK) {
            if (data != null) {
                String result =data.getStringExtra("result");
                if (cut){
                    if (!qsp1.getText().toString().isEmpty()){
                        if (!qsp2.getText().toString().isEmpty()){
                            int start = Integer.parseInt(qsp1.getText().toString());
                            int end = Integer.parseInt(qsp2.getText().toString());
                            int count = result.length();

                            // end may be at most the scan length. Example: "ABCDEFG"
                            // (count 7) with start=2, end=5 gives "CDE", end=7 gives "CDEFG".
                            if (start<end&&end<=count){
                                result = result.substring(start,end);
                            }else {
                                qsp1.setError("切取位置设置错误");
                                qsp2.setError("切取位置设置错误");
                                result="";
                            }
                        }else {
                            qsp2.setError("结束位置不能为空");
                            result="";
                        }
                    }else {
                        qsp1.setError("起始位置不能为空");
                        result="";
                    }
                }
                // An empty result, from a rejected cut or an empty scan, leaves editText1 as it
                // was.
                if (result.length()>0){
                    if (auto_send){
                        // The trailing "\r" makes the TextWatcher send the text at once and then
                        // strip the break from the field.
                        result=result+"\r";
                    }
                    editText1.setText(result);
                }
            }
        }
        // Request 105 is the device picker. Its "mBluetooth" extra is read as an address before
        // the first comma and a name after it, and the name is shown in bl_show.
        if (requestCode==105){
            if (data != null) {
                mbluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
                bluetooth_name =data.getStringExtra("mBluetooth");
                // A result of one character or less is ignored.
                if (bluetooth_name.length()>1){
                    int n=bluetooth_name.indexOf(",");
                    MAC=bluetooth_name.substring(0, n);
                    bl_show.setText(bluetooth_name.substring(n+1, bluetooth_name.length()));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            connect();  //开始连接
                        } else {
                            bl_show.setText("未获取到蓝牙权限，请重试");
                            final int REQUEST_ENABLE_BT = 1001;
                            // Without BLUETOOTH_CONNECT on API 31+, it asks for the permission and
                            // returns without connecting.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_ENABLE_BT);
                            return;
                        }
                    } else {
                        connect();  //开始连接
                    }
                }
            }
        }
    }

    //flag是退出循环标识符，flg是启动循环标识符
    Thread myThread_getdata = new Thread(new Runnable() {
        @Override
        public void run() {
            // The thread ends once both loops have exited.
            byte[] buffer = new byte[4096];
            int bytes;
            while(flag){
                while (flg){//flg为开启接收数据开关
                    // 已经连上就可以接收数据
                    if (mSocket != null)
                    {
                        try {
                            in =mSocket.getInputStream();//获取流
                            if (in.available() > 0){
                                bytes = in.read(buffer);//读数据
                                Message m1 = new Message();
                                m1.obj= new String(buffer,0,bytes,"utf-8");
                                handler1.sendMessage(m1);
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    });

    // 动态注册广播接收器 到Activit活动中
    private void registerBoradcastReceiver4()
    {
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter bluetoothConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter bluetoothDisconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(stateChangeReceiver4, stateChangeFilter);
        registerReceiver(stateChangeReceiver4, bluetoothConnectedFilter);
        registerReceiver(stateChangeReceiver4, bluetoothDisconnectedFilter);
    }

    /**
     * Reacts to ACL connects of any device, and to ACL disconnects of the device at MAC only. On
     * API 31+, it only updates the status while BLUETOOTH_CONNECT is granted.
     */
    private final BroadcastReceiver stateChangeReceiver4 = new BroadcastReceiver() { @SuppressLint("SetTextI18n")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(BluetoothCommunicationActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    bl_show.setText(device.getName()); // 设备名称
                    bl_show.setTextColor(Color.parseColor("#14EB0D")); //已连接，绿色
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device.getAddress().equals(MAC)) {
                        bl_show.setTextColor(Color.parseColor("#EB0D0D")); //断开连接，红色未连接
                        try {
                            // Close errors are ignored. Setting mSocket to null and flg to false
                            // then pauses the poll loop, and BluetoothWrite shows its "not
                            // connected" toast.
                            if (mSocket != null) mSocket.close();
                        } catch (IOException ignored) {
                        }
                        mSocket=null;
                        flg = false;
                    }
                }
            } else {
                bl_show.setText("未获取到蓝牙权限，请设置蓝牙权限");
                bl_show.setTextColor(Color.parseColor("#EB0D0D")); //无权限，红色
            }

        } else {
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                bl_show.setText(device.getName()); // 设备名称
                bl_show.setTextColor(Color.parseColor("#14EB0D")); //已连接，绿色
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getAddress().equals(MAC)) {
                    bl_show.setTextColor(Color.parseColor("#EB0D0D")); //断开连接，红色未连接
                    try {
                        if (mSocket != null) mSocket.close();
                    } catch (IOException ignored) {
                    }
                    mSocket = null;
                    flg = false;
                }
            }
        }
    }
    };


    //设置右上角ACTION BAR按钮
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.layout_menu_bluetoothcommunication, menu);
        return true;
    }

    @SuppressLint("ResourceType")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Request code 105 sends the picker's result to the second branch of onActivityResult.
            case R.id.dev_conect:
            { //跳转到蓝牙选择界面
                Intent intent= new Intent(this, BluetoothActivity.class);
                startActivityForResult(intent,105);
            }
            break;
            case R.id.dev_cannel: //取消蓝牙连接
            {
                if (mSocket!=null){
                    try {
                        // flg is cleared before close so the poll loop stops reading. If close
                        // throws, mSocket and the status text stay as they were, but flg remains
                        // false.
                        flg=false;
                        mSocket.close();
                        bl_show.setText("设备未连接");
                        bl_show.setTextColor(Color.parseColor("#EB0D0D"));
                        mSocket=null;
                    } catch (IOException e) {
                        Toast.makeText(this, "蓝牙断开失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case android.R.id.home:
            {  //点击返回
                // Clearing both flags lets myThread_getdata return.
                flg = false;
                flag=false;
                BluetoothCommunicationActivity.this.finish();
            }
            break;
            default:
                break;
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    //退出程序前，停止已启动的线程
    protected void onDestroy() {
        // Clearing both flags ends the polling thread's loops before the receiver is unregistered.
        flg = false;
        flag = false;
        unregisterReceiver(stateChangeReceiver4);
        super.onDestroy();
    }

    //蓝牙发送消息
    public void BluetoothWrite(final String text){
        if (mSocket != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                //判断有无蓝牙连接权限，区分安卓版本
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {//发送时的异常处理
                                os = mSocket.getOutputStream();//创建流
                                if (os != null) { os.write(text.getBytes("UTF-8"));}
                            } catch (IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BluetoothCommunicationActivity.this, "发送信息失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(this, "无蓝牙权限", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else{
                //安卓12以前设备直接发送数据
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {//发送时的异常处理
                            os = mSocket.getOutputStream();//创建流
                            if (os != null)
                            {
                                os.write(text.getBytes("UTF-8"));
                            }
                        } catch (IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BluetoothCommunicationActivity.this, "发送信息失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        } else
        {
            Toast.makeText(this, "蓝牙未连接", Toast.LENGTH_SHORT).show();
        }
    }

}
