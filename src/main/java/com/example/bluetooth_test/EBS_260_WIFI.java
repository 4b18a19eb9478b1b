/*
 * An Android screen that opens a TCP socket to an address typed as four octets and a port picked
 * from a spinner, sends typed text, and shows received text with a timestamp. Connecting and each
 * write run on their own short background threads. A single reader thread, started in onCreate,
 * reads from the socket only while flg is set and hands each decoded chunk to MyHandler1, which
 * appends it to the display. MyHandler turns status codes into UI changes and sets or clears flg,
 * so reading starts only after a connect succeeds. flag ends the reader thread; it is cleared by
 * the home button and in onDestroy, which also closes the socket.
 */
package com.example.bluetooth_test;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Calendar;

public class EBS_260_WIFI extends AppCompatActivity {

    private EditText wifi1,wifi2,wifi3,wifi4;
    private Spinner wifi_port;
    private Button wifi_connect, wifi_cancel, wifi_send;
    private EditText wifi_in;
    private TextView wifi_show;
    private Socket Wifi_socket = null;
    private String HOST;
    private int PORT = 5001;
    private InputStream in;
    private OutputStream os;
    /**
     * flag keeps the reader thread alive and flg lets it read; both are volatile because they are
     * written on the main thread and polled by the reader thread.
     */
    private volatile boolean flag = true, flg = false;
    /**
     * Both handlers are built while the activity is constructed on the main thread, so they bind
     * to the main looper and their handleMessage may touch views.
     */
    private MyHandler hander1 = new MyHandler(this);
    private MyHandler1 hander2 = new MyHandler1(this);
    /**
     * Created with the activity but not started until the end of onCreate; a Thread can be started
     * only once, so this object serves one activity instance.
     */
    Thread myThread_getdata1 = new Thread(new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            byte[] buffer = new byte[4096];
            // While flg is false the outer loop keeps checking again without sleeping, and it
            // exits only once flag is cleared.
            while (flag) {
                while (flg) {
                    if (Wifi_socket != null) {
                        try {
                            in = Wifi_socket.getInputStream();
                            // read is called only when bytes are already waiting, so it does not
                            // block and the loop keeps seeing changes to flg.
                            if (in.available() > 0) {
                                //这里表示当输入流有字节时
                                int len = in.read(buffer);
                                //读取数据到buffer字节数组
                                Message msg = new Message();
                                //创建消息对象
                                msg.obj = new String(buffer, 0, len, "utf-8");
                                // Each read becomes its own displayed entry, so text that arrives
                                // in two reads shows as two timestamped lines.
                                hander2.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure here, such as the socket being closed or nulled by the
                            // cancel button, posts code 2, which clears flg and stops the reading.
                            hander1.sendEmptyMessage(2);

                        }
                    }
                }
            }
            // Nothing is posted to this thread's looper, so it is quit first and loop() returns at
            // once, which lets the thread end.
            Looper.myLooper().quit();
            Looper.loop();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            //设置左上角返回键
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //设置主标题
            getSupportActionBar().setTitle("EBS260 Wifi动态通讯");
        }
        //轻度沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //注意要清除 FLAG_TRANSLUCENT_STATUS flag
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(getResources().getColor(R.color.hui));

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { // 针对6.0权限管理
            requestPermissions(permissions, 1);   //自定义的code。系统会自动弹出申请权限框,这个对话框有两个按钮,一个允许,一个禁止
        }
        setContentView(R.layout.activity_ebs_260__wifi);

        wifi1 = (EditText) findViewById(R.id.Wifi_ip1);
        wifi2 = (EditText) findViewById(R.id.Wifi_ip2);
        wifi3 = (EditText) findViewById(R.id.Wifi_ip3);
        wifi4 = (EditText) findViewById(R.id.Wifi_ip4);
        wifi1.setEnabled(true);
        wifi2.setEnabled(true);
        wifi3.setEnabled(true);
        wifi4.setEnabled(true);

        wifi_port = (Spinner) findViewById(R.id.EBS260_Wifi);
        wifi_port.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object port_label = wifi_port.getItemAtPosition(i);
                // getItemAtPosition returns an Object, so equals is used against the labels; a
                // label other than "5001" to "5009" leaves PORT unchanged. Picking "5003", for
                // example, sets PORT to 5003, and PORT stays 5001 until something is chosen.
                if ("5001".equals(port_label)) {
                    PORT = 5001;
                } else if ("5002".equals(port_label)) {
                    PORT = 5002;
                } else if ("5003".equals(port_label)) {
                    PORT = 5003;
                } else if ("5004".equals(port_label)) {
                    PORT = 5004;
                } else if ("5005".equals(port_label)) {
                    PORT = 5005;
                } else if ("5006".equals(port_label)) {
                    PORT = 5006;
                } else if ("5007".equals(port_label)) {
                    PORT = 5007;
                } else if ("5008".equals(port_label)) {
                    PORT = 5008;
                } else if ("5009".equals(port_label)) {
                    PORT = 5009;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        wifi_connect = (Button) findViewById(R.id.Wifi_connet);
        wifi_connect.setEnabled(true);

        wifi_cancel = (Button) findViewById(R.id.Wifi_cancel);
        // Cancel is enabled only when MyHandler receives code 0 after a successful connect.
        wifi_cancel.setEnabled(false);


        wifi_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HOST = wifi1.getText() + "." + wifi2.getText() + "." + wifi3.getText() + "." + wifi4.getText();
                new Thread() {   //不能放在主线程中，会报错
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            Wifi_socket = new Socket(HOST, PORT);
                            // Code 0 is what sets flg, so the reader thread starts reading only
                            // after the socket exists.
                            hander1.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hander1.sendEmptyMessage(1);
                        }
                        // Nothing is posted to this thread's looper; quitting it lets loop() return
                        // and the thread end.
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                }.start();
            }
        });
        wifi_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Wifi_socket != null) {
                    try {
                        // The close runs on the main thread; setting the field to null afterwards
                        // makes later sends show the not-connected toast instead of writing.
                        Wifi_socket.close();
                        Wifi_socket = null;
                        hander1.sendEmptyMessage(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        hander1.sendEmptyMessage(1);
                    }
                }
            }
        });

        wifi_in = (EditText) findViewById(R.id.Wifi_editText);
        wifi_show = (TextView) findViewById(R.id.Wifi_text);
        wifi_show.setMovementMethod(ScrollingMovementMethod.getInstance());
        wifi_send = (Button) findViewById(R.id.Wifi_send);
        wifi_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is rejected with an error on the field and nothing is sent.
                if (wifi_in.getText().toString().length() > 0) {
                    // A carriage return is appended, so "ABC" goes out as four bytes, the last one
                    // being the carriage return.
                    String test = wifi_in.getText().toString()+"\r";
                    Wifi_write(test);
                } else {
                    wifi_in.setError("发送数据为空");
                }

            }
        });

        // The reader thread runs from here on whether or not a connection exists; it idles until
        // flg is set.
        myThread_getdata1.start();
    }

    /**
     * Each call writes on its own short-lived thread. A write error shows the connect-failed toast,
     * and with no socket only a toast is shown.
     */
    public void Wifi_write(final String text) {
        if (Wifi_socket != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // os is a field shared by every write thread; each thread fetches the
                        // stream again from the current socket.
                        os = Wifi_socket.getOutputStream();
                        if (os != null) {
                            // UTF-8 encoding means characters outside ASCII take more than one
                            // byte each on the wire.
                            os.write(text.getBytes("UTF-8"));
                            //将字符串转换成字节数组发送
                        }
                    } catch (IOException e) {
                        hander1.sendEmptyMessage(1);
                    }
                }
            }).start();
        } else {
            Toast.makeText(EBS_260_WIFI.this, "喷码机未连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message codes: 0 means connected, 1 means the connect, write or close failed, 2 means
     * disconnected.
     */
    private class MyHandler extends Handler {

        private final WeakReference<EBS_260_WIFI> mTarget;

        private MyHandler(EBS_260_WIFI activity) {
            mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity is held weakly so a pending message does not keep it reachable on its
            // own.
            EBS_260_WIFI activity = mTarget.get();
            switch (msg.what) {
                case 0:  //已连接设备
                    activity.wifi_connect.setText("已连接设备");
                    activity.wifi_connect.setEnabled(false);
                    activity.wifi_cancel.setEnabled(true);
                    activity.wifi1.setEnabled(false);
                    activity.wifi2.setEnabled(false);
                    activity.wifi3.setEnabled(false);
                    activity.wifi4.setEnabled(false);
                    // Setting flg here, on the main thread after a connect, is what lets the
                    // reader thread leave its idle loop and start reading.
                    activity.flg = true;
                    break;
                case 1:  //连接失败
                    Toast.makeText(EBS_260_WIFI.this, "喷码机连接失败", Toast.LENGTH_LONG).show();
                    break;
                case 2:  //断开连接
                    // flg is cleared first so the reader thread stops before the address fields
                    // and connect button are enabled again.
                    activity.flg = false;
                    activity.wifi_connect.setText("连接喷码机");
                    activity.wifi_connect.setEnabled(true);
                    activity.wifi_cancel.setEnabled(false);
                    activity.wifi1.setEnabled(true);
                    activity.wifi2.setEnabled(true);
                    activity.wifi3.setEnabled(true);
                    activity.wifi4.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends each received text chunk to the display, prefixed with the local time at which the
     * message is handled on the main thread.
     */
    private static class MyHandler1 extends Handler {

        private final WeakReference<EBS_260_WIFI> mTarget;

        private MyHandler1(EBS_260_WIFI activity) {
            mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg1) {
            super.handleMessage(msg1);
            EBS_260_WIFI activity = mTarget.get();
            Calendar calendar = Calendar.getInstance();
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            // Calendar.MONTH counts from zero, so one is added to get the usual month number.
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            // Each part shorter than two digits gets a leading zero, so 7 becomes "07"; the same
            // padding is applied to day, hour, minute and second.
            if (month.length() == 1) {
                month = "0" + month;
            }
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            if (day.length() == 1) {
                day = "0" + day;
            }
            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            String minute = String.valueOf(calendar.get(Calendar.MINUTE));
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
            String second = String.valueOf(calendar.get(Calendar.SECOND));
            if (second.length() == 1) {
                second = "0" + second;
            }
            // The result follows the pattern year/MM/dd HH:mm:ss with a four-digit year.
            String times = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;

            // Three spaces separate the time from the text, and each entry ends with CRLF so every
            // chunk starts on a new line.
            activity.wifi_show.append(times + "   " + msg1.obj.toString() + "\r\n");

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Clearing both flags lets the reader thread leave both loops and end before the
                // activity finishes.
                flg = false;
                flag = false;
                EBS_260_WIFI.this.finish();
                break;
        }
        // true is returned for every item, including ones not handled by the switch.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both flags are cleared here as well, so the reader thread also stops when the activity
        // is destroyed another way. An open connection is closed with the screen.
        flg = false;
        flag = false;
        if (Wifi_socket != null) {
            try {
                // A failed close is only printed; super.onDestroy still runs after it.
                Wifi_socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }


}
