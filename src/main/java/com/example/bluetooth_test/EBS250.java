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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.poi.util.HexDump;

/**
 * Editor and sender for one EBS250 print message. The message lives in text_input as text plus
 * Custom_Adiusize_span markers, one per run of text or variable field. It can be saved to a
 * line-based .data file, and saved files and the persisted print parameters are loaded into it.
 * Data_combination1 turns the styled text into send_datas, copy_send_datas and send_paramers, which
 * are sent over a Bluetooth RFCOMM socket as text frames that start with ':', end with "\r\n" and
 * carry a check value from RLC.calculate_rlc.
 *
 * The activity holds the screen's controls, the Bluetooth adapter, the socket and its streams.
 * mSocket is the only public connection field, so code outside this class can reach it;
 * onOptionsItemSelected closes it.
 */
public class EBS250 extends AppCompatActivity {
    private TextView bar_show, ink_show, text_width_show, show_1;
    private SeekBar bar, ink_set, text_width;
    private Spinner font, font_size_chose, print_direction, texts_name;
    /**
     * Kept in a field so the watcher can detach itself while it rewrites the text, and attach
     * itself again afterwards.
     */
    private TextWatcher textWatcher;
    private ProgressBar progressbar;
    private Button bt_1, text_send, button_b1, button_b2, button_b3, button_b4, button_b5,
            button_b6, button_b7, button_b8, text_save, text_dow,
            data_in, para_set, para_init_button;
    private EditText text_input, start_space, text_space, re_space, count_text_space;
    private BluetoothAdapter mbluetooth_adapter;
    public volatile BluetoothSocket mSocket;
    private OutputStream os;
    private InputStream in;
    /**
     * Both buffers start as null, so code reading them must handle null.
     */
    byte[] b12A = null;
    byte[] b12B = null;
    /**
     * Filled in beforeTextChanged with the span state at the old cursor position; afterTextChanged
     * reads it back. Both calls must see the same check.
     */
    final span_check for_span_check = new span_check();
    private Typeface typeface;
    private String MAC = null, bluetooth_name = null;
    /**
     * Standard Bluetooth Serial Port Profile UUID. A remote device must offer SPP under this exact
     * UUID, or an RFCOMM socket opened with it cannot connect, so keep it unchanged.
     */
    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");//串口连接uuid
    /**
     * Acts as a font code as well as a size. The font spinner maps each font name to its own
     * value, from 60 through 125. The text watcher branches on these exact values, so a new font
     * needs a new unique value here and in every branch.
     *
     * Default size for new text spans. It is replaced by the enclosing span's size when a picture
     * splits a span.
     */
    public int font_size = 70;
    /**
     * Chooses the message the runnable sends to handler2: 0 from the send button, 1 from the
     * download button, 2 from button_b7.
     */
    int data_flag, sended, sended1;
    private boolean comport;
    private int  tow_line_flag;
    private int hegit1, hegit2;
    /**
     * counte: current step of whichever sequence is running. Every sequence starts at 0.
     * data_count: index of the next send_list entry during step 7 of the write sequence. It
     * returns to 0 when the list is finished.
     */
    private int counte, data_count, size_count;
    /**
     * Ticks spent at the current step without the expected reply. It is reset on every advance and
     * on timeout.
     */
    private int Timeout;

    public Parameter parameter = new Parameter();
    /**
     * font_5x5 is kept in the poz 3 and poz 4 branches. Every other size there is replaced by
     * font_7x5.
     */
    private final int font_5x5 = 60;
    /**
     * 70 is the default font_size and the size forced when a variable is inserted at poz 3 or 4
     * with any font other than 60.
     */
    private final int font_7x5 = 70;
    private final int font_12x7 = 100;
    private final int font_16x10 = 120;
    private final int chinese_font_11 = 95;
    private final int chinese_font_16 = 121;
    private final int line_font = 10;
    private final int image_font = 20;
    private final int tow_line_font = 50;
    private final int simsun = 122;
    private final int hei_simsun = 123;
    private final int Arial = 124;
    private final int kai_simsun = 125;
    /**
     * flg gates the reader's inner loop. The click handlers set it to true before starting a
     * cycle. A lost link or a null socket sets it back to false.
     */
    private volatile boolean flg = false;
    /**
     * flag keeps the reader thread alive. Once it is false, the thread leaves both loops.
     */
    private volatile boolean flag = true;
    private String send_datas = "", send_paramers = "", copy_send_datas = "";
    private String twoline1_data = "", twoline2_data = "";
    /**
     * send_parameter1, send_parameter2 and send_parameter3 go out at steps 8, 9 and 10 of the
     * write sequence without any reply check.
     */
    private String send_parameter1 = "", send_parameter2 = "", send_parameter3 = "";
    private final Handler handler2=new MyHandler2(this);
    private final Handler handler1=new MyHandler1(this);
    /**
     * parameter2 is written at step 5 and parameter1 at step 6 of the write sequence, and each is
     * resent until its own acknowledgement arrives.
     */
    private String parameter1 = "", parameter2 = "";
    /**
     * Rebuilt from scratch on every send click, so it holds only the data frames of the latest
     * message.
     */
    private final  List<String> send_list=new ArrayList<>();
    private final List<String> pa=new ArrayList<>();
    private final List<String> get_list_counter=new ArrayList<>();
    private final  List<String> get_list_data=new ArrayList<>();
    /**
     * A Handler with no Looper argument binds to the thread that constructs the activity, so
     * runnable runs on that thread.
     */
    private final Handler handler=new Handler();
    /**
     * Frame rebuilt from the reply to the serial request. It is resent on every retry until
     * acknowledged.
     */
    private String SER_Namber = "";
    /**
     * Latest reply without its leading ':'. Steps clear it to "" after using it so it cannot be
     * matched twice.
     */
    private String bluetooth_data = "";
    private RLC rlc1 = new RLC();
    /**
     * Keeps only a WeakReference to the activity, so a message waiting in the queue does not hold
     * the activity in memory. Runs on the Looper of the thread that created it, which is the
     * thread that built the activity.
     */
    private static class MyHandler1 extends Handler {
        private final WeakReference<EBS250> mTarget1;
        private MyHandler1(EBS250 activity){
            mTarget1=new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EBS250 activity=mTarget1.get();
            // A message without obj leaves bluetooth_data unchanged.
            if(msg.obj!=null) {
                // Only the first ':' is stripped, so ":0103\r\n" is stored as "0103\r\n". The line
                // ending added by the reader stays in bluetooth_data.
                if(msg.obj.toString().startsWith(":")) {
                    activity.bluetooth_data =msg.obj.toString().substring(1,msg.obj.toString().length());
                }else{
                    activity.bluetooth_data = msg.obj.toString();
                }
            }
        }
    }
    /**
     * Send button. It builds send_datas and send_paramers from the editor through
     * Data_combination1, turns them into frames, and starts the send cycle. A socket is opened
     * first when none exists.
     */
    private final View.OnClickListener text_send_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The connection state is read from the label text, not from mSocket. Only the exact
            // label "蓝牙设备未连接" blocks sending.
            if(show_1.getText().equals("蓝牙设备未连接")){
                Toast.makeText(EBS250.this, "设备未连接", Toast.LENGTH_SHORT).show();
            } else{
                if(text_input.getText().length()>0){
                    Data_combination1(text_input.getText());
                }else {
                    text_input.setError("无可发送数据，请输入需要喷印的数据");
                    send_datas="";
                }
                // No frames are built when send_datas is empty.
                if(send_datas.length()>0){
                    RLC rlc=new RLC();
                    // The length is taken before the "00" padding below, so it counts the unpadded
                    // data. For example, 40 characters give 20 here.
                    parameter.setDate_length(data_change(send_datas.length()/2));
                    // Each frame has this layout: ':', the hex payload, the check value computed
                    // over the payload without ':', then "\r\n".
                    parameter1=":"+parameter.getParameter1()+rlc.calculate_rlc(parameter.getParameter1())+"\r\n";
                    // The comport flag is used once. The first send after it is set takes
                    // getParameter2, and later sends take getParameter3 until comport is set
                    // again.
                    if(comport){
                        parameter2=parameter.getParameter2();
                        comport=false;
                    }else {
                        parameter2=parameter.getParameter3();
                    }
                    // Clearing here keeps frames from an earlier send out of this one.
                    send_list.clear();
                    //-------------------------数据相关指令--------------------
                    if((send_datas.length()<96)|(send_datas.length()==96)){
                        // 循环条件随长度变化，补"00"使长度对齐到96
                        for(int i=0;i<send_datas.length()%96;i++){
                            send_datas=send_datas+"00";
                        }
                        // When the data is 96 characters or fewer, it goes in a single frame with
                        // a fixed header. 0xC7 is 199, the same value the multi-frame branch
                        // passes to data_change1 for its first frame.
                        send_list.add(":011000C7001830"+send_datas+rlc.calculate_rlc("011000C7001830"+send_datas)+"\r\n");
                    }else {
                        for(int i=0;i<send_datas.length()%96;i++){
                            send_datas=send_datas+"00";
                        }
                        // Each frame takes the next 96 characters of send_datas. The frame count
                        // is length / 96 rounded down, so 192 characters give 2 frames.
                        for(int i=0;i<send_datas.length()/96;i++){
                            // The value passed to data_change1 grows by 24 per frame: frame 0 gets
                            // 199, frame 1 gets 223, frame 2 gets 247. The check value covers the
                            // header and this frame's 96 characters.
                            send_list.add(":0110"+data_change1(199+i*24)+"001830"+send_datas.substring(i*96,(i+1)*96)+rlc.calculate_rlc("0110"+data_change1(199+i*24)+"001830"+send_datas.substring(i*96,(i+1)*96))+"\r\n");
                        }
                    }
                    //-------------------------参数相关指令--------------------
                    if((send_paramers.length()<240)|(send_paramers.length()==240)){
                        // Pads the parameter string with "00" to exactly 120 pairs (240
                        // characters). For example, 180 characters give 90 pairs, so 30 "00" are
                        // added.
                        int value_num=(send_paramers.length()/2);
                        for(int i=0;i<120-value_num;i++){
                            send_paramers=send_paramers+"00";
                        }
                        // The 240 characters are split into three frames of 100, 100 and 40
                        // characters (50, 50 and 20 pairs). Each frame has its own fixed header
                        // and its own check value.
                        send_parameter1=":011003E7001932"+send_paramers.substring(0,100)+rlc.calculate_rlc("011003E7001932"+send_paramers.substring(0,100))+"\r\n";
                        send_parameter2=":01100400001932"+send_paramers.substring(100,200)+rlc.calculate_rlc("01100400001932"+send_paramers.substring(100,200))+"\r\n";
                        send_parameter3=":01100419000A14"+send_paramers.substring(200,240)+rlc.calculate_rlc("01100419000A14"+send_paramers.substring(200,240))+"\r\n";
                        // With a socket already open, the cycle starts at once: counters reset,
                        // one what = 5 message sent, and the runnable scheduled 150 ms later.
                        if (mSocket != null) {
                            flg=true;
                            data_flag=0;
                            counte=0;
                            Timeout=0;
                            progressbar.setProgress(0);
                            // One message is sent right away. The runnable then repeats the same
                            // message every 150 ms while data_flag stays 0.
                            handler2.sendEmptyMessage(5);
                            handler.postDelayed(runnable,150);
                        }
                        else {
                            // connect() blocks until the link is up or fails, so the socket is
                            // opened on a new thread, not on the UI thread.
                            Thread thread1 = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    BluetoothDevice device = mbluetooth_adapter.getRemoteDevice(MAC);
                                    try {
                                        // Before Android 12 no runtime check is needed. From
                                        // Android 12 on, nothing is opened unless
                                        // BLUETOOTH_CONNECT is granted.
                                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(EBS250.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED){
                                        mSocket = device.createRfcommSocketToServiceRecord(uuid);
                                        mSocket.connect();
                                        // The send cycle starts at least one second after
                                        // connect() returns.
                                        Thread.sleep(1000);
                                        if(mSocket!= null){
                                            connect_shown(true);
                                            flg=true;
                                            data_flag=0;
                                            counte=0;
                                            Timeout=0;
                                            progressbar.setProgress(0);
                                            handler2.sendEmptyMessage(5);
                                            handler.postDelayed(runnable,150);
                                        }else{
                                            connect_shown(false);
                                        }
                                    }
                                    } catch (IOException | InterruptedException e) {
                                        connect_failed();
                                    }
                                }
                            });
                            thread1.start();  //启动线程
                        }
                    }else {
                        // Reached when send_paramers is longer than 240 characters. No parameter
                        // frames are built and nothing is sent.
                        text_input.setError("变量域超过上限，变量域最大数值为10个");
                    }
                }
            }
        }
    };
    /**
     * Save button. It writes the editor content, its spans and the current parameters to <external
     * files dir>/Datefile/<name>.data.
     */
    private final View.OnClickListener text_save_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AlertDialog dialog = new AlertDialog.Builder(EBS250.this).create();
            View view1 = View.inflate(EBS250.this, R.layout.ebs250_save, null);
            dialog.setView(view1);
            dialog.show();
            final EditText save_text = (EditText) view1.findViewById(R.id.save_text);
            Button yes = (Button) view1.findViewById(R.id.save_yes);
            Button backer = (Button) view1.findViewById(R.id.save_cannel);
            backer.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            save_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save_text.setError(null);
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String file_name=save_text.getText().toString();
                    // Checks run in this order: file name first, then editor content. Each failure
                    // marks its own field and writes no file.
                    if(!file_name.isEmpty()){
                        String data_content=text_input.getText().toString();
                        if(!data_content.isEmpty()){
                            // The Datefile folder is reused when it exists and created with mkdirs
                            // otherwise. If it cannot be created, a toast is shown and nothing is
                            // written.
                            File file = new File(getExternalFilesDir(null).toString()+"/Datefile");
                            boolean isFilePresent = file.exists();
                            boolean enable=false;
                            if (isFilePresent){
                                enable= true;
                            }else{
                                enable=file.mkdirs();
                            }
                            if (!enable){
                                Toast.makeText(EBS250.this, "文件创建失败", Toast.LENGTH_SHORT).show();
                            }else {
                                File f = new File(getExternalFilesDir(null).toString()+"/Datefile/" + file_name + ".data");    //设置文件和和名
                                // An existing file is never overwritten. A repeated name only sets
                                // an error on the name field.
                                if (!f.exists()) {
                                    try {
                                        f.createNewFile();
                                        // Append mode has no effect on the content here, because
                                        // the file was just created empty.
                                        BufferedWriter output = new BufferedWriter(
                                                new OutputStreamWriter(
                                                        new FileOutputStream(f,true)));  //设置输出类型
                                        // The first line is "Data:" followed by the raw editor
                                        // text. Span positions in the following lines are
                                        // character offsets into this text.
                                        String work1="Data:"+data_content;
                                        output.write(work1);
                                        // One line per Custom_Adiusize_span. The line prefix comes
                                        // from getText_type, and start and end are the span's
                                        // current offsets.
                                        Custom_Adiusize_span[] spans = text_input.getText().getSpans(0, text_input.getText().length(), Custom_Adiusize_span.class);
                                        // Spans are sorted by start so the lines follow the text
                                        // order, whatever order getSpans returns them in.
                                        Arrays.sort(spans, new Comparator<Custom_Adiusize_span>() {
                                            @Override
                                            public int compare(Custom_Adiusize_span o1, Custom_Adiusize_span o2) {
                                                return Integer.compare(text_input.getText().getSpanStart(o1), text_input.getText().getSpanStart(o2));
                                            }
                                        });
                                        for (Custom_Adiusize_span span : spans) {
                                            int start = text_input.getText().getSpanStart(span);
                                            int end = text_input.getText().getSpanEnd(span);
                                            int size1 = span.getSize();
                                            // The line prefix by text_type: 0 Text, 1 Date, 2
                                            // Time, 3 Up, 4 Down, 5 Port, 6 Towline, 7 Shp, 8
                                            // Image. Any other type writes no line.
                                            switch (span.getText_type()){
                                                case 0:
                                                    output.newLine();
                                                    String work=Integer.toString(size1);
                                                    String work2=Integer.toString(start);
                                                    String work3=Integer.toString(end);
                                                    // Example: a size-70 span over offsets 0 to 5 writes
                                                    // "Text:Size=70;Span=0,5".
                                                    String work4="Text:"+"Size="+work+";"+"Span="+work2+","+work3;
                                                    output.write(work4);
                                                    break;
                                                case 1:
                                                    output.newLine();
                                                    String work5=Integer.toString(size1);
                                                    String work6=Integer.toString(start);
                                                    String work7=Integer.toString(end);
                                                    String work15=Integer.toString(span.getDate_value());
                                                    // Date and Time lines also carry the value from
                                                    // getDate_value, for example
                                                    // "Date:Size=70;Span=3,13;Value=0".
                                                    String work8="Date:"+"Size="+work5+";"+"Span="+work6+","+work7+";"+"Value="+work15;
                                                    output.write(work8);
                                                    break;
                                                case 2:
                                                    output.newLine();
                                                    String work10=Integer.toString(size1);
                                                    String work11=Integer.toString(start);
                                                    String work12=Integer.toString(end);
                                                    String work13=Integer.toString(span.getDate_value());
                                                    String work14="Time:"+"Size="+work10+";"+"Span="+work11+","+work12+";"+"Value="+work13;
                                                    output.write(work14);
                                                    break;
                                                case 3:
                                                    output.newLine();
                                                    String work17=Integer.toString(size1);
                                                    String work18=Integer.toString(start);
                                                    String work19=Integer.toString(end);
                                                    String work20=Integer.toString(span.getCounter_value());
                                                    String work21=Integer.toString(span.getCounter_save());
                                                    // Up and Down lines carry the step from
                                                    // getCounter_value and, as Set, the getCounter_save
                                                    // flag. Set is 1 or 0, taken from the dialog
                                                    // checkbox.
                                                    String work16="Up:"+"Size="+work17+";"+"Span="+work18+","+work19+";"+"Value="+work20+";"+"Set="+work21;
                                                    output.write(work16);
                                                    break;
                                                case 4:
                                                    output.newLine();
                                                    String work23=Integer.toString(size1);
                                                    String work24=Integer.toString(start);
                                                    String work25=Integer.toString(end);
                                                    String work26=Integer.toString(span.getCounter_value());
                                                    String work27=Integer.toString(span.getCounter_save());
                                                    String work22="Down:"+"Size="+work23+";"+"Span="+work24+","+work25+";"+"Value="+work26+";"+"Set="+work27;
                                                    output.write(work22);
                                                    break;
                                                case 5:
                                                    output.newLine();
                                                    String work29=Integer.toString(size1);
                                                    String work30=Integer.toString(start);
                                                    String work31=Integer.toString(end);
                                                    String work32=Integer.toString(span.getComport_time_value());
                                                    String work34=span.getComport_mode_value();
                                                    // Port lines write the repeat count as Value and the
                                                    // mode label text as Set.
                                                    String work28="Port:"+"Size="+work29+";"+"Span="+work30+","+work31+";"+"Value="+work32+";"+"Set="+work34;
                                                    output.write(work28);
                                                    break;
                                                case 6:
                                                    output.newLine();
                                                    String work36=Integer.toString(size1);
                                                    String work37=Integer.toString(start);
                                                    String work38=Integer.toString(end);
                                                    String work39=span.getImage_data();
                                                    // Towline, Shp and Image lines write getImage_data
                                                    // as their Value. For the two-line markers this is
                                                    // "tow_line_start", "tow_line_mid" or
                                                    // "tow_line_end".
                                                    String work35="Towline:"+"Size="+work36+";"+"Span="+work37+","+work38+";"+"Value="+work39;
                                                    output.write(work35);
                                                    break;
                                                case 7:
                                                    output.newLine();
                                                    String work41=Integer.toString(size1);
                                                    String work42=Integer.toString(start);
                                                    String work43=Integer.toString(end);
                                                    String work44=span.getImage_data();
                                                    String work40="Shp:"+"Size="+work41+";"+"Span="+work42+","+work43+";"+"Value="+work44;
                                                    output.write(work40);
                                                    break;
                                                case 8:
                                                    output.newLine();
                                                    String work46=Integer.toString(size1);
                                                    String work47=Integer.toString(start);
                                                    String work48=Integer.toString(end);
                                                    String work49=span.getImage_data();
                                                    String work45="Image:"+"Size="+work46+";"+"Span="+work47+","+work48+";"+"Value="+work49;
                                                    output.write(work45);
                                                    break;
                                            }
                                        }
                                        // BackgroundColorSpan ranges are saved as
                                        // "Cor:Span=start,end", also in text order. Both the
                                        // two-line block and its grey background can be found in
                                        // the file.
                                        BackgroundColorSpan[] spans1 = text_input.getText().getSpans(0, text_input.getText().length(), BackgroundColorSpan.class);
                                        Arrays.sort(spans1, new Comparator<BackgroundColorSpan>() {
                                            @Override
                                            public int compare(BackgroundColorSpan o1, BackgroundColorSpan o2) {
                                                return Integer.compare(text_input.getText().getSpanStart(o1), text_input.getText().getSpanStart(o2));
                                            }
                                        });
                                        for (BackgroundColorSpan span : spans1) {
                                            int start = text_input.getText().getSpanStart(span);
                                            int end = text_input.getText().getSpanEnd(span);
                                            output.newLine();
                                            String work2=Integer.toString(start);
                                            String work3=Integer.toString(end);
                                            String work4="Cor:"+"Span="+work2+","+work3;
                                            output.write(work4);
                                        }
                                        // The last line holds all Parameter fields as "key=value"
                                        // pairs separated by ';', in a fixed key order.
                                        output.newLine();
                                        String work50=Integer.toString(parameter.getChar_width());
                                        String work51=Integer.toString(parameter.getInk_size());
                                        String work52=Integer.toString(parameter.getBold());
                                        String work53=parameter.getChar_space1();
                                        String work54=parameter.getChar_space2();
                                        String work55=parameter.getDis_space1();
                                        String work56=parameter.getDis_space2();
                                        String work57=Integer.toString(parameter.getReprint());
                                        String work58=Integer.toString(parameter.getBar());
                                        String work59=Integer.toString(parameter.getDirection());
                                        String work60=Integer.toString(parameter.getPhotel1());
                                        String work61=Integer.toString(parameter.getBuffer());
                                        String work62=Integer.toString(parameter.getUp_and_down());
                                        String work63=Integer.toString(parameter.getLeft_and_right());
                                        String work64=Integer.toString(parameter.getStop());
                                        String work65=Integer.toString(parameter.getAutostop());
                                        String work66=Integer.toString(parameter.getTiger());
                                        String work67="Para:"+"char_width="+work50+";"+"ink_size="+work51+";"+"bold="+work52+";"+"char_space1="+work53+";"+"char_space2="+work54+";"
                                                +"dis_space1="+work55+";"+"dis_space2="+work56+";"+"reprint="+work57+";"+"bar="+work58+";"+"direction="+work59+";"
                                                +"photel1="+work60+";"+"buffer="+work61+";"+"up_and_down="+work62+";"+"left_and_right="+work63+";"+"stop="+work64+";"
                                                +"autostop="+work65+";"+"tiger="+work66;
                                        output.write(work67);
                                        output.close();
                                        // The dialog closes only after a complete write. After an
                                        // IOException it stays open.
                                        dialog.dismiss();
                                    } catch (IOException e) {
                                        e.printStackTrace();//打印出错误
                                    }
                                }else{
                                    save_text.setError("文件名重复，请重新输入");
                                }
                            }
                        }else {
                            text_error(text_input,"信息内容为空");
                        }
                    }else{
                        text_error(save_text,"文件名不能为空");
                    }
                }
            });
        }
    };
    /**
     * Opens PathActivity to pick a saved file. The result arrives in onActivityResult with request
     * code 107.
     */
    private final View.OnClickListener data_in_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EBS250.this, PathActivity.class);
            // The extra key "vatue" must match the key PathActivity reads. ".data" is the
            // extension used by the save dialog.
            intent.putExtra("vatue", ".data");
            startActivityForResult(intent, 107);
        }
    };
    /**
     * Download button. It starts the data_flag 1 cycle (message 6) with counters and the pa,
     * get_list_counter and get_list_data lists emptied. It only runs with an open socket.
     */
    private final View.OnClickListener text_dow_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mSocket!= null){
                flg=true;
                data_flag=1;
                counte=0;
                sended=0;
                sended1=0;
                pa.clear();
                get_list_counter.clear();
                get_list_data.clear();
                progressbar.setProgress(0);
                // The first what = 6 message goes out 200 ms after the click. Later ones come
                // every 150 ms from the runnable.
                handler.postDelayed(runnable,200);
            }else{
                Toast.makeText(EBS250.this, "蓝牙未连接", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Inserts a two-line block at the cursor. Allowed at poz 0, 1 or 6; poz 1 first splits the
     * text span under the cursor. Other positions only show an error.
     */
    private final View.OnClickListener tow_line_button = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The marker icons are 40 dp high, converted to pixels and rounded. At density 2.0
            // that is (int)(80 + 0.5) = 80 px, and the width is 80 / 15 = 5 px.
            int drawableHeight = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
            int start = text_input.getSelectionStart();
            for_span_check.span_poz_check(start,text_input.getText());
            // The poz code from span_poz_check is read for the cursor position before anything is
            // inserted.
            if((for_span_check.getPoz()==0)|(for_span_check.getPoz()==6)){
                // The listener is removed so the edits made here do not reach textWatcher. It is
                // added back after the selection is set.
                text_input.removeTextChangedListener(textWatcher);
                Editable editableText = text_input.getText();
                // "*ROW1*ROW2*" is 11 characters. There are markers at offsets 0, 5 and 10, "ROW1"
                // at 1 to 5 and "ROW2" at 6 to 10. All span offsets below depend on this exact
                // string.
                editableText.insert(start,"*ROW1*ROW2*");
                Custom_Adiusize_span span= new Custom_Adiusize_span(tow_line_font,true);
                span.setText_type(6);
                span.setImage_data("tow_line_start");
                // Each marker character gets a size-50, type-6 span naming its role, and an
                // ImageSpan that draws the matching icon in place of the '*'.
                editableText.setSpan(span, (start), (start+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_line2_start);
                drawable.setBounds(0, 0, drawableHeight/15, drawableHeight);
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER);
                editableText.setSpan(imageSpan, start, (start+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span2= new Custom_Adiusize_span(font_7x5,true);
                span2.setText_type(0);
                // Each row gets a type-0 size-70 span.
                editableText.setSpan(span2, (start+1), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span3= new Custom_Adiusize_span(tow_line_font,true);
                span3.setText_type(6);
                span3.setImage_data("tow_line_mid");
                editableText.setSpan(span3, (start+5), (start+6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable drawable1 = getResources().getDrawable(R.mipmap.icon_line2_mid);
                drawable1.setBounds(0, 0, drawableHeight/15, drawableHeight);
                ImageSpan imageSpan1 = new ImageSpan(drawable1, DynamicDrawableSpan.ALIGN_CENTER);
                editableText.setSpan(imageSpan1, (start+5), (start+6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span4= new Custom_Adiusize_span(font_7x5,true);
                span4.setText_type(0);
                editableText.setSpan(span4, (start+6), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span5= new Custom_Adiusize_span(tow_line_font,true);
                span5.setText_type(6);
                span5.setImage_data("tow_line_end");
                editableText.setSpan(span5, (start+10), (start+11), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_line2_end);
                drawable2.setBounds(0, 0, drawableHeight/15, drawableHeight);
                ImageSpan imageSpan2 = new ImageSpan(drawable2, DynamicDrawableSpan.ALIGN_CENTER);
                editableText.setSpan(imageSpan2, (start+10), (start+11), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A grey background spans the whole block, offsets start to start + 11. It is
                // saved as a "Cor:" line.
                BackgroundColorSpan colorSpan = new BackgroundColorSpan(getResources().getColor(R.color.hui));
                editableText.setSpan(colorSpan, (start), (start+11), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text_input.setText(editableText);
                text_input.setSelection(start+11);
                text_input.addTextChangedListener(textWatcher);
            } else if(for_span_check.getPoz()==1) {
                text_input.removeTextChangedListener(textWatcher);
                int span_start = for_span_check.getSpan_start();
                int span_end = for_span_check.getSpan_end();
                int span_size=for_span_check.getSpan_size();
                Editable editableText = text_input.getText();
                // The span under the cursor is removed before the insert. With
                // SPAN_EXCLUSIVE_EXCLUSIVE, an insert in its middle would otherwise stretch it
                // over the new block.
                editableText.removeSpan(for_span_check.getRetur_span());
                editableText.insert(start, "*ROW1*ROW2*");
                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                span00.setText_type(0);
                // The removed span is rebuilt as two type-0 pieces with its old size, one before
                // the block and one after it.
                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                span01.setText_type(0);
                // The part after the block is shifted by the 11 inserted characters. A span from 2
                // to 8 split at 4 becomes 2 to 4 and 15 to 19.
                editableText.setSpan(span01, (start + 11), (span_end + 11), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span = new Custom_Adiusize_span(tow_line_font, true);
                span.setText_type(6);
                span.setImage_data("tow_line_start");
                editableText.setSpan(span, (start), (start + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_line2_start);
                drawable.setBounds(0, 0, drawableHeight / 15, drawableHeight);
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER);
                editableText.setSpan(imageSpan, start, (start + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span2 = new Custom_Adiusize_span(font_7x5, true);
                span2.setText_type(0);
                editableText.setSpan(span2, (start + 1), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span3 = new Custom_Adiusize_span(tow_line_font, true);
                span3.setText_type(6);
                span3.setImage_data("tow_line_mid");
                editableText.setSpan(span3, (start + 5), (start + 6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable drawable1 = getResources().getDrawable(R.mipmap.icon_line2_mid);
                drawable1.setBounds(0, 0, drawableHeight / 15, drawableHeight);
                ImageSpan imageSpan1 = new ImageSpan(drawable1, DynamicDrawableSpan.ALIGN_CENTER);
                editableText.setSpan(imageSpan1, (start + 5), (start + 6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span4 = new Custom_Adiusize_span(font_7x5, true);
                span4.setText_type(0);
                editableText.setSpan(span4, (start + 6), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span5 = new Custom_Adiusize_span(tow_line_font, true);
                span5.setText_type(6);
                span5.setImage_data("tow_line_end");
                editableText.setSpan(span5, (start + 10), (start + 11), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_line2_end);
                drawable2.setBounds(0, 0, drawableHeight / 15, drawableHeight);
                ImageSpan imageSpan2 = new ImageSpan(drawable2, DynamicDrawableSpan.ALIGN_CENTER);
                editableText.setSpan(imageSpan2, (start + 10), (start + 11), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                BackgroundColorSpan colorSpan = new BackgroundColorSpan(getResources().getColor(R.color.hui));
                editableText.setSpan(colorSpan, (start),(start + 11), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text_input.setText(editableText);
                text_input.setSelection(start + 11);
                text_input.addTextChangedListener(textWatcher);
            }else{
                // Any other poz code inserts nothing.
                text_error(text_input,"位置错误：变量内部不支持插入两行文本");
            }
        }
    };
    /**
     * Date/time button. It opens a dialog with a live preview of the current date or time and
     * inserts a placeholder of the chosen format as a type-1 (date) or type-2 (time) variable
     * span.
     */
    private final View.OnClickListener date_button = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These labels are matched as exact strings in the listeners and in the save handler.
            // Renaming one means changing every comparison.
            String[] Date_type = new String[]{"YYYY-MO-DA","YYYY/MO/DA","YYYY-MO","YYYY/MO","MO-DA","MO/DA","YYYY","MO","DA"};
            String[] Time_type = new String[]{"BC:IJ:TU","BC:IJ"};
            String[] Select_type = new String[]{"日期","时间"};
            final AlertDialog dialog = new AlertDialog.Builder(EBS250.this).create();
            View view1 = View.inflate(EBS250.this, R.layout.ebs250_editer_date, null);
            dialog.setView(view1);
            dialog.show();
            EditText Date_input_data = (EditText) view1.findViewById(R.id.Date_input_data);
            EditText Date_value = (EditText) view1.findViewById(R.id.Date_value);
            Button Date_save = (Button) view1.findViewById(R.id.Date_save);
            Button Date_cancel = (Button) view1.findViewById(R.id.Date_cancel);
            Spinner Date_select = (Spinner) view1.findViewById(R.id.Date_select);
            Spinner Date_format_select = (Spinner) view1.findViewById(R.id.Date_format_select);
            ArrayAdapter<String> Date_aAdapter = new ArrayAdapter<>(EBS250.this, R.layout.spinner_item_layout, Date_type);
            ArrayAdapter<String> Date_aAdapter2 = new ArrayAdapter<>(EBS250.this, R.layout.spinner_item_layout, Time_type);
            ArrayAdapter<String> Date_aAdapter3 = new ArrayAdapter<>(EBS250.this, R.layout.spinner_item_layout, Select_type);
            Date_format_select.setAdapter(Date_aAdapter);
            Date_select.setAdapter(Date_aAdapter3);
            // check_date refreshes the year, month, day, hour, minute and second read below, so
            // the preview shows the moment the dialog opens.
            for_span_check.check_date();
            Date_input_data.setText(for_span_check.getYear() + "-" + for_span_check.getMonth() + "-" + for_span_check.getDay());
            Date_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Replacing the format adapter selects its first item, which also refreshes
                    // the preview through the format listener.
                    if (Date_select.getItemAtPosition(i).equals("日期")) {
                        Date_format_select.setAdapter(Date_aAdapter);
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getYear() + "-" + for_span_check.getMonth() + "-" + for_span_check.getDay());
                    } else{
                        Date_format_select.setAdapter(Date_aAdapter2);
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getHour() + ":" + for_span_check.getMinute() + ":" + for_span_check.getSecond());
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            Date_format_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (Date_format_select.getItemAtPosition(i).equals("YYYY-MO-DA")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getYear() + "-" + for_span_check.getMonth() + "-" + for_span_check.getDay());
                    } else if (Date_format_select.getItemAtPosition(i).equals("YYYY/MO/DA")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getYear() + "/" + for_span_check.getMonth() + "/" + for_span_check.getDay());
                    } else if (Date_format_select.getItemAtPosition(i).equals("YYYY-MO")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getYear() + "-" + for_span_check.getMonth());
                    } else if (Date_format_select.getItemAtPosition(i).equals("YYYY/MO")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getYear() + "/" + for_span_check.getMonth());
                    } else if (Date_format_select.getItemAtPosition(i).equals("MO-DA")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getMonth() + "-" + for_span_check.getDay());
                    } else if (Date_format_select.getItemAtPosition(i).equals("MO/DA")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getMonth() + "/" + for_span_check.getDay());
                    } else if (Date_format_select.getItemAtPosition(i).equals("YYYY")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getYear());
                    } else if (Date_format_select.getItemAtPosition(i).equals("MO")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getMonth());
                    } else if (Date_format_select.getItemAtPosition(i).equals("DA")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getDay());
                    }else  if (Date_format_select.getItemAtPosition(i).equals("BC:IJ:TU")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getHour() + ":" + for_span_check.getMinute()+":"+for_span_check.getSecond());
                    }else  if (Date_format_select.getItemAtPosition(i).equals("BC:IJ")) {
                        for_span_check.check_date();
                        Date_input_data.setText(for_span_check.getHour() + ":" + for_span_check.getMinute());
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            Date_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty offset field counts as 0. Any other content must parse as an int,
                    // or Integer.parseInt throws NumberFormatException.
                    String value="";
                    if(Date_value.getText().length()==0){
                        value="0";
                    }else{
                        value=Date_value.getText().toString();
                    }
                    // The listener is removed before the edits and added back after every branch,
                    // so none of these edits reach textWatcher.
                    text_input.removeTextChangedListener(textWatcher);
                    int start=text_input.getSelectionStart();
                    Editable editableText=text_input.getText();
                    // The poz code is taken for the cursor before inserting. All branches below
                    // rely on it describing the text as it was.
                    for_span_check.span_poz_check(start,text_input.getText());
                    if((for_span_check.getPoz()==0)|(for_span_check.getPoz()==6)){
                        // At poz 0 and 6, the Chinese fonts (95, 121) are refused and nothing is
                        // inserted.
                        if((font_size==chinese_font_11)|(font_size==chinese_font_16)){
                            text_error(text_input,"字体错误：变量不支持中文字体");
                        }else {
                            String work=Date_format_select.getSelectedItem().toString();
                            if(work.equals("YYYY-MO-DA")){
                                // The year part is inserted as "RLYE", not "YYYY". The span and
                                // the colour both cover the 10 inserted characters.
                                editableText.insert(start,"RLYE-MO-DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                // Date formats get text_type 1 and time formats get text_type 2
                                // (see the BC:IJ branches). The save handler writes them as
                                // "Date:" and "Time:" lines.
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+10);
                            }else if(work.equals("YYYY/MO/DA")){
                                editableText.insert(start,"RLYE/MO/DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+10);
                            }else if(work.equals("YYYY-MO")){
                                editableText.insert(start,"RLYE-MO");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+7);
                            }else if(work.equals("YYYY/MO")){
                                editableText.insert(start,"RLYE/MO");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+7);
                            }else if(work.equals("MO-DA")){
                                // The placeholder lengths are 10, 7, 5, 4 and 2 for the date
                                // formats, and 8 and 5 for the time formats. Each branch's span
                                // end and cursor move must equal the length of its inserted
                                // string.
                                editableText.insert(start,"MO-DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+5);
                            }else if(work.equals("MO/DA")){
                                editableText.insert(start,"MO/DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+5);
                            }else if(work.equals("YYYY")){
                                editableText.insert(start,"RLYE");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+4);
                            }else if(work.equals("MO")){
                                editableText.insert(start,"MO");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+2);
                            }else if(work.equals("DA")){
                                editableText.insert(start,"DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+2);
                            }else if(work.equals("BC:IJ:TU")){
                                editableText.insert(start,"BC:IJ:TU");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+8);
                            }else if(work.equals("BC:IJ")){
                                editableText.insert(start,"BC:IJ");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+5);
                            }
                        }
                    }else if(for_span_check.getPoz()==1) {
                        if((font_size==chinese_font_11)|(font_size==chinese_font_16)){
                            text_error(text_input,"字体错误：变量不支持中文字体");
                        }else {
                            String work=Date_format_select.getSelectedItem().toString();
                            int span_start = for_span_check.getSpan_start();
                            int span_end = for_span_check.getSpan_end();
                            int span_size = for_span_check.getSpan_size();
                            if(work.equals("YYYY-MO-DA")) {
                                // The old span is removed before the insert so it does not grow
                                // over the placeholder.
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE-MO-DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                // Both pieces get text_type 0 and the old span's size, whatever
                                // type the removed span had.
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                // The tail piece moves by the placeholder length. A span from 0 to
                                // 6 split at 3 by "RLYE-MO-DA" becomes 0 to 3 and 13 to 16.
                                editableText.setSpan(span01, (start + 10), (span_end + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 10);
                            }else if(work.equals("YYYY/MO/DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE/MO/DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 10), (span_end + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 10);
                            }else if(work.equals("YYYY-MO")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE-MO");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 7), (span_end + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 7);
                            }else if(work.equals("YYYY/MO")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE/MO");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 7), (span_end + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 7);
                            }else if(work.equals("MO-DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "MO-DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 5), (span_end + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 5);
                            }else if(work.equals("MO/DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "MO/DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 5), (span_end + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 5);
                            }else if(work.equals("YYYY")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 4), (span_end + 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 4);
                            }else if(work.equals("MO")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "MO");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 2), (span_end + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 2);
                            }else if(work.equals("DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 2), (span_end + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 2);
                            }else if(work.equals("BC:IJ:TU")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "BC:IJ:TU");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 8), (span_end + 8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 8);
                            }else if(work.equals("BC:IJ")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "BC:IJ");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 5), (span_end + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 5);
                            }
                        }
                    }else if(for_span_check.getPoz()==3) {
                        if(font_size==font_5x5){
                            String work=Date_format_select.getSelectedItem().toString();
                            if(work.equals("YYYY-MO-DA")){
                                editableText.insert(start,"RLYE-MO-DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+10);
                            }else if(work.equals("YYYY/MO/DA")){
                                editableText.insert(start,"RLYE/MO/DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+10);
                            }else if(work.equals("YYYY-MO")){
                                editableText.insert(start,"RLYE-MO");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+7);
                            }else if(work.equals("YYYY/MO")){
                                editableText.insert(start,"RLYE/MO");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+7);
                            }else if(work.equals("MO-DA")){
                                editableText.insert(start,"MO-DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+5);
                            }else if(work.equals("MO/DA")){
                                editableText.insert(start,"MO/DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+5);
                            }else if(work.equals("YYYY")){
                                editableText.insert(start,"RLYE");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+4);
                            }else if(work.equals("MO")){
                                editableText.insert(start,"MO");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+2);
                            }else if(work.equals("DA")){
                                editableText.insert(start,"DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+2);
                            }else if(work.equals("BC:IJ:TU")){
                                editableText.insert(start,"BC:IJ:TU");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+8);
                            }else if(work.equals("BC:IJ")){
                                editableText.insert(start,"BC:IJ");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+5);
                            }
                        }else {
                            // font_size changes before the span is built, so the variable gets
                            // size 70. The font spinner moves to position 1, and the new size
                            // stays for later edits.
                            font_size=font_7x5;
                            font.setSelection(1);
                            String work=Date_format_select.getSelectedItem().toString();
                            if(work.equals("YYYY-MO-DA")){
                                editableText.insert(start,"RLYE-MO-DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+10);
                            }else if(work.equals("YYYY/MO/DA")){
                                editableText.insert(start,"RLYE/MO/DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+10);
                            }else if(work.equals("YYYY-MO")){
                                editableText.insert(start,"RLYE-MO");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+7);
                            }else if(work.equals("YYYY/MO")){
                                editableText.insert(start,"RLYE/MO");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+7);
                            }else if(work.equals("MO-DA")){
                                editableText.insert(start,"MO-DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+5);
                            }else if(work.equals("MO/DA")){
                                editableText.insert(start,"MO/DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+5);
                            }else if(work.equals("YYYY")){
                                editableText.insert(start,"RLYE");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+4);
                            }else if(work.equals("MO")){
                                editableText.insert(start,"MO");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+2);
                            }else if(work.equals("DA")){
                                editableText.insert(start,"DA");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+2);
                            }else if(work.equals("BC:IJ:TU")){
                                editableText.insert(start,"BC:IJ:TU");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+8);
                            }else if(work.equals("BC:IJ")){
                                editableText.insert(start,"BC:IJ");
                                Custom_Adiusize_span span3= new Custom_Adiusize_span(font_size,true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)),(start), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start+5);
                            }
                        }
                    }else if(for_span_check.getPoz()==4) {
                        String work=Date_format_select.getSelectedItem().toString();
                        int span_start = for_span_check.getSpan_start();
                        int span_end = for_span_check.getSpan_end();
                        int span_size = for_span_check.getSpan_size();
                        if(font_size==font_5x5){
                            if(work.equals("YYYY-MO-DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE-MO-DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 10), (span_end + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 10);
                            }else if(work.equals("YYYY/MO/DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE/MO/DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 10), (span_end + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 10);
                            }else if(work.equals("YYYY-MO")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE-MO");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 7), (span_end + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 7);
                            }else if(work.equals("YYYY/MO")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE/MO");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 7), (span_end + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 7);
                            }else if(work.equals("MO-DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "MO-DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 5), (span_end + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 5);
                            }else if(work.equals("MO/DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "MO/DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 5), (span_end + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 5);
                            }else if(work.equals("YYYY")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 4), (span_end + 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 4);
                            }else if(work.equals("MO")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "MO");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 2), (span_end + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 2);
                            }else if(work.equals("DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 2), (span_end + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 2);
                            }else if(work.equals("BC:IJ:TU")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "BC:IJ:TU");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 8), (span_end + 8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 8);
                            }else if(work.equals("BC:IJ")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "BC:IJ");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 5), (span_end + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 5);
                            }
                        }else {
                            font_size=font_7x5;
                            font.setSelection(1);
                            if(work.equals("YYYY-MO-DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE-MO-DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 10), (span_end + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 10);
                            }else if(work.equals("YYYY/MO/DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE/MO/DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 10), (span_end + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 10);
                            }else if(work.equals("YYYY-MO")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE-MO");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 7), (span_end + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 7);
                            }else if(work.equals("YYYY/MO")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE/MO");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 7), (span_end + 7), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 7);
                            }else if(work.equals("MO-DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "MO-DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 5), (span_end + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 5);
                            }else if(work.equals("MO/DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "MO/DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, start, (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 5), (span_end + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 5);
                            }else if(work.equals("YYYY")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "RLYE");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 4), (span_end + 4), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 4);
                            }else if(work.equals("MO")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "MO");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 2), (span_end + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 2);
                            }else if(work.equals("DA")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "DA");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(1);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 2), (span_end + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 2);
                            }else if(work.equals("BC:IJ:TU")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "BC:IJ:TU");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 8), (span_end + 8), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 8);
                            }else if(work.equals("BC:IJ")) {
                                editableText.removeSpan(for_span_check.getRetur_span());
                                editableText.insert(start, "BC:IJ");
                                Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                                span3.setText_type(2);
                                span3.setDate_value(Integer.parseInt(value));
                                editableText.setSpan(span3, (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), (start), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                span00.setText_type(0);
                                editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                span01.setText_type(0);
                                editableText.setSpan(span01, (start + 5), (span_end + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(editableText);
                                text_input.setSelection(start + 5);
                            }
                        }
                    }else {
                        // Other poz codes insert nothing, but the listener is still added back and
                        // the dialog still closes.
                        text_error(text_input,"位置错误：变量内不支持两行文本");
                    }
                    text_input.addTextChangedListener(textWatcher);
                    dialog.dismiss();
                }
            });
            Date_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    };
    /**
     * Counter button. It inserts the typed start text as a counting variable: type 3 for "递增",
     * type 4 for "递减". The step and the checkbox flag are stored in the span.
     */
    private final View.OnClickListener counter_button = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] type = new String[]{"递增","递减"};
            // A one-element array, because the checkbox listener below is an inner class and can
            // only change a captured variable through an array or a field.
            int[] counter_set={1};
            final AlertDialog dialog = new AlertDialog.Builder(EBS250.this).create();
            View view1 = View.inflate(EBS250.this, R.layout.ebs250_editer_counter, null);
            dialog.setView(view1);
            dialog.show();
            Spinner counter_check = (Spinner) view1.findViewById(R.id.counter_select);
            EditText counter_value = (EditText) view1.findViewById(R.id.Counter_value);
            CheckBox counter_rest = (CheckBox)view1.findViewById(R.id.Counter_rest);
            // The box starts checked, matching the initial counter_set value of 1. Unchecking
            // stores 0.
            counter_rest.setChecked(true);
            EditText counter_input_data = (EditText) view1.findViewById(R.id.Counter_input_data);
            Button counter_save = (Button) view1.findViewById(R.id.Counter_save);
            Button counter_cancel = (Button) view1.findViewById(R.id.Counter_cancel);
            ArrayAdapter<String> counter_adapter = new ArrayAdapter<>(EBS250.this,R.layout.spinner_item_layout, type);
            counter_check.setAdapter(counter_adapter);
            counter_cancel.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            counter_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    text_input.removeTextChangedListener(textWatcher);
                    int start=text_input.getSelectionStart();
                    Editable editableText=text_input.getText();
                    for_span_check.span_poz_check(start,text_input.getText());
                    // Only the type (3 or 4) and the colour (up or down) differ between the two
                    // halves below.
                    if(counter_check.getSelectedItem().toString().equals("递增")){
                        // The step is checked first, then the counter text. Either empty field
                        // sets an error and gives the editor its watcher back, and the dialog
                        // stays open.
                        if(counter_value.getText().toString().isEmpty()){
                            text_error(counter_value,"增减量不能为空");
                            text_input.addTextChangedListener(textWatcher);
                        }else if(counter_input_data.getText().toString().isEmpty()){
                            text_error(counter_input_data,"计数器内容不能为空");
                            text_input.addTextChangedListener(textWatcher);
                        }else {
                            if((for_span_check.getPoz()==0)|(for_span_check.getPoz()==6)) {
                                if((font_size==chinese_font_11)|(font_size==chinese_font_16)){
                                    text_error(text_input,"字体错误：变量不支持中文字体");
                                }else {
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(3);
                                    span.setCounter_save(counter_set[0]);
                                    // The step field must hold an int, or Integer.parseInt throws
                                    // NumberFormatException.
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    // The span covers exactly the typed counter text. Its length
                                    // is data.length(), for example 4 for "0001".
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.up)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }
                            }else if (for_span_check.getPoz()==1) {
                                if((font_size==chinese_font_11)|(font_size==chinese_font_16)){
                                    text_error(text_input,"字体错误：变量不支持中文字体");
                                }else {
                                    int span_start = for_span_check.getSpan_start();
                                    int span_end = for_span_check.getSpan_end();
                                    int span_size = for_span_check.getSpan_size();
                                    editableText.removeSpan(for_span_check.getRetur_span());
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(3);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.up)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                    span00.setText_type(0);
                                    editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                    span01.setText_type(0);
                                    // The tail piece moves by the counter length. A span from 0 to
                                    // 6 split at 2 by "0001" becomes 0 to 2 and 6 to 10.
                                    editableText.setSpan(span01, (start + data.length()), (span_end + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }
                            }else if(for_span_check.getPoz()==3) {
                                if(font_size==font_5x5){
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(3);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.up)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }else {
                                    // Same size rule as for dates: any font other than 60 becomes
                                    // 70 before the span is built.
                                    font_size=font_7x5;
                                    font.setSelection(1);
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(3);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.up)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }
                            }else if(for_span_check.getPoz()==4) {
                                if(font_size==font_5x5){
                                    int span_start = for_span_check.getSpan_start();
                                    int span_end = for_span_check.getSpan_end();
                                    int span_size = for_span_check.getSpan_size();
                                    editableText.removeSpan(for_span_check.getRetur_span());
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(3);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.up)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                    span00.setText_type(0);
                                    editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                    span01.setText_type(0);
                                    editableText.setSpan(span01, (start + data.length()), (span_end + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }else {
                                    font_size=font_7x5;
                                    font.setSelection(1);
                                    int span_start = for_span_check.getSpan_start();
                                    int span_end = for_span_check.getSpan_end();
                                    int span_size = for_span_check.getSpan_size();
                                    editableText.removeSpan(for_span_check.getRetur_span());
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(3);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.up)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                    span00.setText_type(0);
                                    editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                    span01.setText_type(0);
                                    editableText.setSpan(span01, (start + data.length()), (span_end + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }
                            }else {
                                text_error(text_input,"位置错误：变量内部不支持再插入变量");
                            }
                            text_input.addTextChangedListener(textWatcher);
                            dialog.dismiss();
                        }
                    }else {
                        if(counter_value.getText().toString().isEmpty()){
                            text_error(counter_value,"增减量不能为空");
                            text_input.addTextChangedListener(textWatcher);
                        }else if(counter_input_data.getText().toString().isEmpty()){
                            text_error(counter_input_data,"计数器内容不能为空");
                            text_input.addTextChangedListener(textWatcher);
                        }else {
                            if((for_span_check.getPoz()==0)|(for_span_check.getPoz()==6)) {
                                if((font_size==chinese_font_11)|(font_size==chinese_font_16)){
                                    text_error(text_input,"字体错误：变量不支持中文字体");
                                }else {
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(4);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.down)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }
                            }else if (for_span_check.getPoz()==1) {
                                if((font_size==chinese_font_11)|(font_size==chinese_font_16)){
                                    text_error(text_input,"字体错误：变量不支持中文字体");
                                }else {
                                    int span_start = for_span_check.getSpan_start();
                                    int span_end = for_span_check.getSpan_end();
                                    int span_size = for_span_check.getSpan_size();
                                    editableText.removeSpan(for_span_check.getRetur_span());
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(4);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.down)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                    span00.setText_type(0);
                                    editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                    span01.setText_type(0);
                                    editableText.setSpan(span01, (start + data.length()), (span_end + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }
                            }else if(for_span_check.getPoz()==3) {
                                if(font_size==font_5x5){
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(4);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.down)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }else {
                                    font_size=font_7x5;
                                    font.setSelection(1);
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(4);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.down)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }
                            }else if(for_span_check.getPoz()==4) {
                                if(font_size==font_5x5){
                                    int span_start = for_span_check.getSpan_start();
                                    int span_end = for_span_check.getSpan_end();
                                    int span_size = for_span_check.getSpan_size();
                                    editableText.removeSpan(for_span_check.getRetur_span());
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(4);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.down)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                    span00.setText_type(0);
                                    editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                    span01.setText_type(0);
                                    editableText.setSpan(span01, (start + data.length()), (span_end + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }else {
                                    font_size=font_7x5;
                                    font.setSelection(1);
                                    int span_start = for_span_check.getSpan_start();
                                    int span_end = for_span_check.getSpan_end();
                                    int span_size = for_span_check.getSpan_size();
                                    editableText.removeSpan(for_span_check.getRetur_span());
                                    String data = counter_input_data.getText().toString();
                                    editableText.insert(start, data);
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(4);
                                    span.setCounter_save(counter_set[0]);
                                    span.setCounter_value(Integer.parseInt(counter_value.getText().toString()));
                                    editableText.setSpan(span, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.down)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                                    span00.setText_type(0);
                                    editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                                    span01.setText_type(0);
                                    editableText.setSpan(span01, (start + data.length()), (span_end + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text_input.setText(editableText);
                                    text_input.setSelection(start + data.length());
                                }
                            }else {
                                text_error(text_input,"位置错误：变量内部不支持再插入变量");
                            }
                            text_input.addTextChangedListener(textWatcher);
                            dialog.dismiss();
                        }
                    }
                }
            });
            counter_rest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        counter_set[0]=1;
                    }else {
                        counter_set[0]=0;
                    }
                }
            });
        }
    };
    private final View.OnClickListener comport_button = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] type = new String[]{"不重复喷印", "重复喷印空内容", "重复喷印传输内容"};
            final AlertDialog dialog = new AlertDialog.Builder(EBS250.this).create();
            View view1 = View.inflate(EBS250.this, R.layout.ebs250_editer_comport, null);
            dialog.setView(view1);
            dialog.show();
            EditText comport_lenth = (EditText) view1.findViewById(R.id.comport_lenth);
            // This watcher only marks the field. "0" is still accepted by the save button, an
            // empty value is not.
            comport_lenth.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().isEmpty()){
                        text_error(comport_lenth,"长度不能为空");
                    }else if(s.toString().equals("0")){
                        text_error(comport_lenth,"长度应大于0");
                    }
                }
            });
            Spinner comport_mode = (Spinner) view1.findViewById(R.id.comport_mode);
            EditText comport_times = (EditText) view1.findViewById(R.id.comport_times);
            EditText comport_input_data = (EditText) view1.findViewById(R.id.comport_input_data);
            Button comport_save = (Button) view1.findViewById(R.id.comport_save);
            Button comport_cancel = (Button) view1.findViewById(R.id.comport_cancel);
            ArrayAdapter<String> mode_adapter = new ArrayAdapter<>(EBS250.this,R.layout.spinner_item_layout, type);
            comport_mode.setAdapter(mode_adapter);
            // The repeat count can only be edited in the "重复喷印传输内容" mode. The spinner listener
            // below enables or disables it.
            comport_times.setEnabled(false);
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        // U+4E00 to U+9FA5 is the main CJK ideograph range. Returning "" drops the
                        // whole inserted chunk, including non-Chinese characters pasted along with
                        // it. Returning null keeps the input unchanged.
                        if (c >= '\u4e00' && c <= '\u9fa5') {
                            return ""; // 如果输入的是中文字符，则不允许输入
                        }
                    }
                    return null; // 其它情况允许输入
                }
            };
            comport_input_data.setFilters(new InputFilter[]{inputFilter});
            comport_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(comport_mode.getItemAtPosition(position).toString().equals("重复喷印传输内容")){
                        comport_times.setEnabled(true);
                    }else {
                        comport_times.setEnabled(false);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            comport_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String data=comport_input_data.getText().toString();
                    // The text is cut or padded with '1' to exactly lenth characters. With lenth
                    // 5, "AB" becomes "AB111" and "ABCDEFG" becomes "ABCDE". An empty lenth is
                    // refused.
                    if(comport_lenth.getText().toString().isEmpty()){
                        text_error(comport_lenth,"长度不能为空");
                        return;
                    }
                    int lenth=Integer.parseInt(comport_lenth.getText().toString());
                    if(data.length()>lenth){
                        data = data.substring(0, lenth);
                    }else if(data.length()<lenth){
                        int num=lenth-data.length();
                        for(int i=0;i<num;i++){
                            data=data+"1";
                        }
                    }
                    text_input.removeTextChangedListener(textWatcher);
                    int start=text_input.getSelectionStart();
                    Editable editableText=text_input.getText();
                    for_span_check.span_poz_check(start,text_input.getText());
                    // The position and font rules are the same as for dates and counters: Chinese
                    // fonts are refused at poz 0, 1 and 6; 60 is kept or 70 is forced at poz 3 and
                    // 4.
                    if((for_span_check.getPoz()==0)|(for_span_check.getPoz()==6)){
                        if((font_size==chinese_font_11)|(font_size==chinese_font_16)){
                            text_error(text_input,"字体错误：变量不支持中文字体");
                        }else {
                            editableText.insert(start, data);
                            Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                            span3.setText_type(5);
                            // The mode is stored as its label text. It is written unchanged as
                            // "Set=" in the saved file.
                            span3.setComport_mode_value(comport_mode.getSelectedItem().toString());
                            // The repeat count is parsed even when its field is disabled, so it
                            // must hold an int in every mode.
                            span3.setComport_time_value(Integer.parseInt(comport_times.getText().toString()));
                            editableText.setSpan(span3, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comport)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_input.setText(editableText);
                            text_input.setSelection(start + data.length());
                        }
                    }else if(for_span_check.getPoz()==1) {
                        if((font_size==chinese_font_11)|(font_size==chinese_font_16)){
                            text_error(text_input,"字体错误：变量不支持中文字体");
                        }else {
                            int span_start = for_span_check.getSpan_start();
                            int span_end = for_span_check.getSpan_end();
                            int span_size = for_span_check.getSpan_size();
                            editableText.removeSpan(for_span_check.getRetur_span());
                            editableText.insert(start, data);
                            Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                            span3.setText_type(5);
                            span3.setComport_mode_value(comport_mode.getSelectedItem().toString());
                            span3.setComport_time_value(Integer.parseInt(comport_times.getText().toString()));
                            editableText.setSpan(span3, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comport)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                            span00.setText_type(0);
                            editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                            span01.setText_type(0);
                            editableText.setSpan(span01, (start + data.length()), (span_end + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_input.setText(editableText);
                            text_input.setSelection(start + data.length());
                        }
                    }else if(for_span_check.getPoz()==3) {
                        if(font_size==font_5x5){
                            editableText.insert(start, data);
                            Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                            span3.setText_type(5);
                            span3.setComport_mode_value(comport_mode.getSelectedItem().toString());
                            span3.setComport_time_value(Integer.parseInt(comport_times.getText().toString()));
                            editableText.setSpan(span3, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comport)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_input.setText(editableText);
                            text_input.setSelection(start + data.length());
                        }else {
                            font_size=font_7x5;
                            font.setSelection(1);
                            editableText.insert(start, data);
                            Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                            span3.setText_type(5);
                            span3.setComport_mode_value(comport_mode.getSelectedItem().toString());
                            span3.setComport_time_value(Integer.parseInt(comport_times.getText().toString()));
                            editableText.setSpan(span3, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comport)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_input.setText(editableText);
                            text_input.setSelection(start + data.length());
                        }
                    }else if(for_span_check.getPoz()==4) {
                        if(font_size==font_5x5){
                            int span_start = for_span_check.getSpan_start();
                            int span_end = for_span_check.getSpan_end();
                            int span_size = for_span_check.getSpan_size();
                            editableText.removeSpan(for_span_check.getRetur_span());
                            editableText.insert(start, data);
                            Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                            span3.setText_type(5);
                            span3.setComport_mode_value(comport_mode.getSelectedItem().toString());
                            span3.setComport_time_value(Integer.parseInt(comport_times.getText().toString()));
                            editableText.setSpan(span3, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comport)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                            span00.setText_type(0);
                            editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                            span01.setText_type(0);
                            editableText.setSpan(span01, (start + data.length()), (span_end + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_input.setText(editableText);
                            text_input.setSelection(start + data.length());
                        }else {
                            font_size=font_7x5;
                            font.setSelection(1);
                            int span_start = for_span_check.getSpan_start();
                            int span_end = for_span_check.getSpan_end();
                            int span_size = for_span_check.getSpan_size();
                            editableText.removeSpan(for_span_check.getRetur_span());
                            editableText.insert(start, data);
                            Custom_Adiusize_span span3 = new Custom_Adiusize_span(font_size, true);
                            span3.setText_type(5);
                            span3.setComport_mode_value(comport_mode.getSelectedItem().toString());
                            span3.setComport_time_value(Integer.parseInt(comport_times.getText().toString()));
                            editableText.setSpan(span3, (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comport)), (start), (start + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Custom_Adiusize_span span00= new Custom_Adiusize_span(span_size,true);
                            span00.setText_type(0);
                            editableText.setSpan(span00, (span_start), (start), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Custom_Adiusize_span span01= new Custom_Adiusize_span(span_size,true);
                            span01.setText_type(0);
                            editableText.setSpan(span01, (start + data.length()), (span_end + data.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_input.setText(editableText);
                            text_input.setSelection(start + data.length());
                        }
                    }else {
                        text_error(text_input,"位置错误：变量内部不支持再插入变量");
                    }
                    text_input.addTextChangedListener(textWatcher);
                    dialog.dismiss();
                }
            });
            comport_cancel.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    };
    /**
     * Divider button. It inserts a '|' drawn as a thin bitmap.
     */
    private final View.OnClickListener line_button = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            float scale;
            scale = getResources().getDisplayMetrics().density;
            // The bitmap height is 1 dp in pixels, rounded: density 3.0 gives (int)(3 + 0.5) = 3
            // px.
            int drawableHeight = (int) (scale + 0.5f);
            int start = text_input.getSelectionStart();
            text_input.removeTextChangedListener(textWatcher);
            Editable editableText = text_input.getText();
            // The position is classified before the '|' is inserted.
            for_span_check.span_poz_check(start,text_input.getText());
            editableText.insert(start, "|");
            // The type-7 span with image data "F3" is added only at poz 0, 3 or 6. At other
            // positions the '|' gets only the image span and no Custom_Adiusize_span, so it is not
            // saved as a "Shp:" line.
            if((for_span_check.getPoz()==0)|(for_span_check.getPoz()==3)|(for_span_check.getPoz()==6)){
                Custom_Adiusize_span span = new Custom_Adiusize_span(line_font, true);
                span.setText_type(7);
                span.setImage_data("F3");
                editableText.setSpan(span, (start), (start+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            Drawable drawable = getResources().getDrawable(R.mipmap.line_divider1_18x18);
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            Image image=new Image();
            // The divider icon is scaled to 1 by drawableHeight through Image.scale before
            // Custo_imagspan wraps it.
            Bitmap bitmap=image.scale(b, 1, drawableHeight);
            Custo_imagspan custo_imagspan = new Custo_imagspan(EBS250.this, bitmap);
            editableText.setSpan(custo_imagspan, (start), (start + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text_input.setText(editableText);
            text_input.setSelection(start + 1);
            text_input.addTextChangedListener(textWatcher);
        }
    };
    /**
     * Opens the system document picker for any image type. The result arrives in onActivityResult
     * with request code 108.
     */
    private final View.OnClickListener image_button = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 108);
        }
    };
    /**
     * The parameters are reset, the file under the external files dir is written, and the screen
     * is refreshed. The order matters: writing first saves the reset values, and Parameter_update
     * then shows them.
     */
    private final View.OnClickListener para_init_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            parameter.Para_init();
            parameter.Write_Parameter(getExternalFilesDir(null).toString());
            Parameter_update();
        }
    };
    /**
     * Starts the data_flag 2 cycle (message 7) after 150 ms. Unlike the other buttons, it does not
     * check for a socket.
     */
    private final View.OnClickListener button_b7_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            data_flag=2;
            counte=0;
            flg=true;
            handler.postDelayed(runnable,150);
        }
    };
    /**
     * Drives the send and receive cycle. data_flag 0, 1 and 2 send what = 5, 6 and 7 to handler2.
     * It posts itself again every 150 ms and keeps running until handler.removeCallbacks(runnable)
     * is called. Each postDelayed(runnable, ...) from a click starts another timed chain on
     * handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(data_flag==0) {
                handler2.sendEmptyMessage(5);
            }else if (data_flag==1){
                handler2.sendEmptyMessage(6);
            }else if (data_flag==2){
                handler2.sendEmptyMessage(7);
            }
            handler.postDelayed(this, 150);
        }
    };
    /**
     * Background reader for the Bluetooth socket. It collects bytes up to each '\n' and passes the
     * line as a String to handler1. The outer loop runs while flag is true. The inner loop reads
     * only while flg is true, so setting flg to false stops reading without ending the thread.
     */
    Thread myThread_getdata=new Thread(new Runnable() {
        @Override
        public void run() {
            // Gives this thread a Looper so the Toast created below on a missing permission can be
            // built off the main thread. Toast needs a Looper on the calling thread.
            Looper.prepare();
            byte[] buf=new byte[1024*4];
            while (flag) {
                while (flg) {
                    if (mSocket != null) {
                        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API S).
                        // Older versions read the socket without the check. The two branches read
                        // the stream in the same way.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (ActivityCompat.checkSelfPermission(EBS250.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(EBS250.this, "无蓝牙权限", Toast.LENGTH_SHORT).show();
                            }else{
                                try {
                                    in = mSocket.getInputStream();//获取数据输入流
                                    int index = 0;
                                    // Reads one byte at a time until '\n' arrives. The '\n' itself
                                    // is not stored here; it is appended after the loop. A '\r'
                                    // before it is stored like any other byte and stays in the
                                    // text handed to handler1.
                                    while (true) {
                                        int data = in.read();
                                        if (data == '\n') {
                                            break;
                                        }
                                        // -1: the remote side closed the stream, so the line ends
                                        // in the catch below.
                                        if (data == -1) {
                                            throw new IOException("stream closed");
                                        }
                                        // Bytes are dropped, not stored, once index reaches
                                        // buf.length - 1 (4095 for a 4096-byte buffer), but
                                        // reading continues until '\n'. The last slot is always
                                        // left free for the '\n' written below.
                                        if (data != -1 && index < buf.length - 1) {
                                            buf[index] = (byte) data;
                                            index++;
                                        }
                                    }
                                    // The line is rebuilt with its '\n' terminator. A received
                                    // ":AB\r\n" reaches handler1 as ":AB\r\n", and a line with no
                                    // data bytes becomes "\n".
                                    buf[index] = '\n';
                                    index++;
                                    Message msg1 = new Message();
                                    // The bytes are decoded as UTF-8. A multi-byte character cut
                                    // off at the 4095-byte limit decodes to a replacement
                                    // character.
                                    msg1.obj = new String(buf, 0, index, "utf-8");
                                    handler1.sendMessage(msg1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A closed or broken stream stops reading until the next
                                    // cycle sets flg again.
                                    flg = false;
                                }
                            }
                        }else {
                            try {
                                in = mSocket.getInputStream();//获取数据输入流
                                int index = 0;
                                while (true) {
                                    int data = in.read();
                                    if (data == '\n') {
                                        break;
                                    }
                                    if (data == -1) {
                                        throw new IOException("stream closed");
                                    }
                                    if (data != -1 && index < buf.length - 1) {
                                        buf[index] = (byte) data;
                                        index++;
                                    }
                                }
                                buf[index] = '\n';
                                index++;
                                Message msg1 = new Message();
                                msg1.obj = new String(buf, 0, index, "utf-8");
                                handler1.sendMessage(msg1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                flg = false;
                            }
                        }
                    } else {
                        // With no socket, the inner loop is left and reading pauses until some
                        // caller sets flg to true again.
                        flg = false;
                    }
                }
            }
            // Runs only after flag turns false and both loops end. The Looper hands on what is
            // already queued and returns, so the thread ends.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    });
    /**
     * Follows ACL connect and disconnect for any Bluetooth device. On connect it shows the device
     * name in green. On disconnect it turns the label red and drops the socket.
     */
    private final BroadcastReceiver stateChangeReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // From Android 12, reading the device name needs BLUETOOTH_CONNECT. Without it, a
            // toast is shown and the label and socket stay as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(EBS250.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(EBS250.this, "无蓝牙权限", Toast.LENGTH_SHORT).show();
                }else{
                    if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                        //通过intent获取已连接的设备
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        show_1.setText(device.getName());
                        show_1.setTextColor(Color.parseColor("#14EB0D"));
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                        show_1.setTextColor(Color.parseColor("#EB0D0D"));
                        // Clearing mSocket makes the next send open a new connection. Clearing flg
                        // stops the reader's inner loop.
                        mSocket = null;
                        flg=false;
                    }
                }
            }else {
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    //通过intent获取已连接的设备
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    show_1.setText(device.getName());
                    show_1.setTextColor(Color.parseColor("#14EB0D"));
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    show_1.setTextColor(Color.parseColor("#EB0D0D"));
                    mSocket = null;
                    flg=false;
                }
            }
        }
    };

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

            // Values from 0 to 9999 are parsed and saved right away. Larger values and an empty
            // field only show the error and leave the last saved value in place.
            @Override
            public void afterTextChanged(Editable s) {
                //判断是否为空
                if (!s.toString().isEmpty()) {
                    if (Integer.parseInt(s.toString()) > 9999) {
                        start_space.setError("数据错误，请输入0---9999范围数字");
                    } else {
                        parameter.setChar_space1(Integer.parseInt(s.toString()));
                        parameter.Write_Parameter(EBS250.this.getExternalFilesDir(null).toString());
                    }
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
                    if (Integer.parseInt(s.toString()) > 9999) {
                        re_space.setError("数据错误，请输入0---9999范围数字");
                    } else {
                        parameter.setChar_space2(Integer.parseInt(s.toString()));
                        parameter.Write_Parameter(EBS250.this.getExternalFilesDir(null).toString());
                    }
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
                    font_size = font_5x5;
                    font_size_chose.setEnabled(false);//点阵字体不允许调节字号
                } else if (font.getItemAtPosition(position).equals("Latin7x5") == true) {
                    font_size = font_7x5;
                    font_size_chose.setEnabled(false);
                } else if (font.getItemAtPosition(position).equals("Latin12x7") == true) {
                    font_size = font_12x7;
                    font_size_chose.setEnabled(false);
                } else if (font.getItemAtPosition(position).equals("Latin16x10") == true) {
                    font_size = font_16x10;
                    font_size_chose.setEnabled(false);
                } else if (font.getItemAtPosition(position).equals("China11") == true) {
                    font_size = chinese_font_11;
                    font_size_chose.setEnabled(false);
                } else if (font.getItemAtPosition(position).equals("China16") == true) {
                    font_size = chinese_font_16;
                    font_size_chose.setEnabled(false);
                } else if (font.getItemAtPosition(position).equals("宋体") == true) {
                    // Only the four TrueType choices load a typeface. The watcher uses this
                    // typeface to render text into a bitmap, so it is set here before font_size
                    // selects that path.
                    typeface = Typeface.createFromAsset(getAssets(), "font/simsun.TTF");
                    font_size = simsun;
                    font_size_chose.setEnabled(true);
                } else if (font.getItemAtPosition(position).equals("黑体") == true) {
                    typeface = Typeface.createFromAsset(getAssets(), "font/simhei.ttf");
                    font_size = hei_simsun;
                    font_size_chose.setEnabled(true);
                } else if (font.getItemAtPosition(position).equals("Arial") == true) {
                    typeface = Typeface.createFromAsset(getAssets(), "font/arial.ttf");
                    font_size = Arial;
                    font_size_chose.setEnabled(true);
                } else if (font.getItemAtPosition(position).equals("楷体") == true) {
                    typeface = Typeface.createFromAsset(getAssets(), "font/simkai.ttf");
                    font_size = kai_simsun;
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
                    boolean has_chinese = m.find();
                    //根据输入前光标所在span的类型，判断是扩展对应的span还是撤回输入
                    switch (for_span_check.getPoz()) {
                        // Case 0: no usable span at the cursor. The inserted text gets a new span
                        // for the current font, or it is converted to a bitmap.
                        case 0:
                            if (!has_chinese) {
                                if ((font_size == chinese_font_11) | (font_size == chinese_font_16)) {//如果是中国字体
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(0);
                                    s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else if ((font_size == simsun) | (font_size == hei_simsun) | (font_size == Arial) | (font_size == kai_simsun)) {//如果是普通字体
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
                                    Custom_Adiusize_span span2 = new Custom_Adiusize_span(image_font, true);//添加点位图span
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
                                    if ((font_size == font_5x5) | (font_size == font_7x5) | (font_size == font_12x7) | (font_size == font_16x10)) {//根据字体来进行对应的映射，然后创建span
                                        Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                        span.setText_type(0);
                                        s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//新输入字符的span
                                    } else {
                                        // Any font code not handled above falls back to a size-120
                                        // span.
                                        Custom_Adiusize_span span = new Custom_Adiusize_span(font_16x10, true);
                                        span.setText_type(0);
                                        s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            } else if ((font_size == chinese_font_11) | (font_size == chinese_font_16)) {//含有汉字且是中国字体
                                Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                span.setText_type(0);
                                s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if ((font_size == simsun) | (font_size == hei_simsun) | (font_size == Arial) | (font_size == kai_simsun)) {//含有汉字且是普通字体
                                float ratio = getResources().getDisplayMetrics().density * 2 + 0.7f;//区分显示的间距以及打印的间距
                                //把输入的字符转换为点阵图
                                Image image_temp = new Image();
                                image_temp.creat_image(typeface, text_input.getText().toString().substring(in_start, in_count + in_start), ratio, Integer.parseInt(font_size_chose.getSelectedItem().toString()));
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_count + in_start, "*"));
                                Editable textsss = text_input.getText();
                                Custom_Adiusize_span span2 = new Custom_Adiusize_span(image_font, true);//添加点位图span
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
                            if (!has_chinese) {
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
                            } else if ((font_size == chinese_font_11) | (font_size == chinese_font_16)) {//含有汉字且是中国字体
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
                            } else if ((font_size == simsun) | (font_size == hei_simsun) | (font_size == Arial) | (font_size == kai_simsun)) {//含有汉字且是普通字体
                                float ratio = getResources().getDisplayMetrics().density * 2 + 0.7f;//区分显示的间距以及打印的间距
                                //把输入的字符转换为点阵图
                                Image image_temp = new Image();
                                image_temp.creat_image(typeface, text_input.getText().toString().substring(in_start, in_count + in_start), ratio, Integer.parseInt(font_size_chose.getSelectedItem().toString()));
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_count + in_start, "*"));
                                Editable textsss = text_input.getText();
                                Custom_Adiusize_span span2 = new Custom_Adiusize_span(image_font, true);//添加点位图span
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
                            if (has_chinese) {//如果含有汉字，撤回输入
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
                            if (has_chinese) {//如果含有汉字，撤回输入
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_start + in_count, ""));
                                text_input.setSelection(in_start);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                                text_error(text_input, "字体错误：两行文本不支持输入汉字");
                            } else {
                                if (font_size == font_5x5) {
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size, true);
                                    span.setText_type(0);
                                    s.setSpan(span, in_start, in_start + in_count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    font_size = font_7x5;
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
                            if (has_chinese) {//如果含有汉字，撤回输入
                                text_input.removeTextChangedListener(this);//屏蔽回调函数
                                text_input.setText(s.replace(in_start, in_start + in_count, ""));
                                text_input.setSelection(in_start);
                                //恢复回调函数
                                text_input.addTextChangedListener(this);
                                text_error(text_input, "字体错误：两行文本不支持输入汉字");
                            } else {
                                //字号大于70时改为7x5字体
                                if (font_size > font_7x5) {
                                    font_size = font_7x5;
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
                            if (has_chinese) {//如果含有汉字，撤回输入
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
                        if ((for_span_check.getRetun_span_size().get(i) == tow_line_font) && (for_span_check.getSize_start().get(i) == SelectionStart2) && (for_span_check.getSize_end().get(i) == SelectionStart1)) {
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

    // 处理返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by request code: 104 device pick, 101 Bluetooth on, 107 file
        // load, 105 parameter settings, 108 picture pick. Each block tests its own code.
        super.onActivityResult(requestCode, resultCode, data);
        //接收连接蓝牙信息并进行连接
        if (requestCode == 104) {
            // 断开上一个连接
            if (mSocket != null) {
                // Any open socket is closed and the status reset before the new device is taken,
                // so the old connection is dropped first.
                try {
                    flg = false;
                    mSocket.close(); // 关闭Socket连接
                    show_1.setText("蓝牙设备未连接");
                    show_1.setTextColor(Color.parseColor("#EB0D0D"));
                    mSocket = null;
                } catch (IOException e) {
                    // If close fails, mSocket stays set and the code still goes on to the new
                    // device below.
                    Toast.makeText(EBS250.this, "蓝牙断开失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
            if (data != null) {
                // 获取蓝牙适配器
                mbluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
                bluetooth_name = data.getStringExtra("mBluetooth");
                // The extra has the form "MAC,name". Text before the first comma becomes MAC and
                // the rest is shown, so "X,Y" sets MAC to X and shows Y. A value of one character
                // or less skips connecting.
                if (bluetooth_name.length() > 1) {
                    int a_position = bluetooth_name.indexOf(",");
                    MAC = bluetooth_name.substring(0, a_position);
                    show_1.setText(bluetooth_name.substring(a_position + 1, bluetooth_name.length()));
                    // 获取蓝牙连接权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // From Android 12 (API 31) BLUETOOTH_CONNECT is a runtime permission.
                        // Without it the connect is skipped and the permission is requested under
                        // code 1001.
                        if (ActivityCompat.checkSelfPermission(EBS250.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            //用于建立socket连接
                            connect();
                        } else {
                            show_1.setText("未获取到蓝牙权限，请重试");
                            ActivityCompat.requestPermissions(EBS250.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1001);
                        }
                    } else {
                        connect();
                    }
                }
            }
        }
        //回调蓝牙申请
        if (requestCode == 101) {
            Toast.makeText(this, "蓝牙打开成功", Toast.LENGTH_SHORT).show();
        }
        //回调文件加载

        if (requestCode == 107 && data != null) {
            // The watcher is detached while the file rebuilds text and spans, so those
            // programmatic edits don't reach it. It is reattached even when no file is read.
            text_input.removeTextChangedListener(textWatcher);
            if (data.getStringExtra("path").length() > 1) {
                readTxt(data.getStringExtra("path"));
            }
            text_input.addTextChangedListener(textWatcher);
        }


        //回调保存参数设置
        if (requestCode == 105) {
            // Saved parameters are reloaded from the app's external files dir and the UI refreshed
            // before any reconnect.
            parameter.Read_Parameter(getExternalFilesDir(null).toString());
            Parameter_update();
            if (data != null) {
                // 获取蓝牙适配器
                mbluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
                MAC = data.getStringExtra("MAC");
                // A MAC of one character or less means there is no device to connect.
                if (MAC.length() > 1) {
                    // 获取蓝牙连接权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ActivityCompat.checkSelfPermission(EBS250.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            //用于建立socket连接
                            connect();
                        } else {
                            show_1.setText("未获取到蓝牙权限，请重试");
                            ActivityCompat.requestPermissions(EBS250.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1001);
                        }
                    } else {
                        connect();
                    }
                }
            }
        }

        if (requestCode == 108) {
            if (data != null) {
                Uri imageuri = data.getData();
                try {
                    // Only pictures exactly 16 px high are accepted.
                    if (getBitmapFromUri(imageuri).getHeight() != 16) {
                        text_error(text_input, "图片高度尺寸应为16像素");
                    } else {
                        // Display scale for the picture: density 2 gives 4.7 and density 3 gives
                        // 6.7.
                        float scale_rate = getResources().getDisplayMetrics().density * 2 + (float) 0.7;

                        int cursorposition = text_input.getSelectionStart();
                        Editable text_image_editable = text_input.getText();
                        for_span_check.span_poz_check(cursorposition, text_image_editable);
                        // Position codes come from span_check. 0 and 6 get a new image span at the
                        // cursor, and 1 splits the span the cursor is inside. Any other code is
                        // refused with an error.
                        if (for_span_check.getPoz() == 0 || for_span_check.getPoz() == 6) {
                            //新建状态，直接创建span
                            Image image = new Image();
                            image.Image_to_data(getBitmapFromUri(imageuri),scale_rate);
                            text_input.removeTextChangedListener(textWatcher);

                            // A one-character "*" placeholder carries both the data span and the
                            // image span, so the picture takes exactly one character.
                            text_image_editable.insert(cursorposition, "*");
                            Custom_Adiusize_span test = new Custom_Adiusize_span(image_font, true);
                            test.setText_type(8);
                            test.setImage_data(image.getImage_data());
                            text_image_editable.setSpan(test, cursorposition, cursorposition + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Custo_imagspan resizedSpan = new Custo_imagspan(this, image.getReturn_image());
                            text_image_editable.setSpan(resizedSpan, cursorposition, cursorposition + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_input.setText(text_image_editable);
                            // The cursor goes after the placeholder.
                            text_input.setSelection(cursorposition + 1);
                            text_input.addTextChangedListener(textWatcher);
                        } else {
                            if (for_span_check.getPoz() == 1) {
                                Image image = new Image();
                                image.Image_to_data(getBitmapFromUri(imageuri),scale_rate);
                                text_input.removeTextChangedListener(textWatcher);
                                // Both halves keep the size of the span being split, and that size
                                // becomes the new default.
                                font_size = for_span_check.getSpan_size();

                                // The enclosing span is replaced by two halves around the
                                // placeholder. The tail ends at getSpan_end() + 1 because the
                                // insert moved the old end by one. Example: span 2..8 with the
                                // cursor at 5 gives halves 2..5 and 6..9 and the placeholder at
                                // 5..6.
                                text_image_editable.removeSpan(for_span_check.getRetur_span());
                                text_image_editable.insert(cursorposition, "*");
                                Custom_Adiusize_span test_first = new Custom_Adiusize_span(font_size, true);//建立
                                test_first.setText_type(0);
                                text_image_editable.setSpan(test_first, for_span_check.getSpan_start(), cursorposition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custom_Adiusize_span test_secend = new Custom_Adiusize_span(font_size, true);//建立
                                test_secend.setText_type(0);
                                text_image_editable.setSpan(test_secend, cursorposition + 1, for_span_check.getSpan_end() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                Custom_Adiusize_span test = new Custom_Adiusize_span(image_font, true);
                                test.setText_type(8);
                                test.setImage_data(image.getImage_data());
                                text_image_editable.setSpan(test, cursorposition, cursorposition + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Custo_imagspan resizedSpan = new Custo_imagspan(this, image.getReturn_image());
                                text_image_editable.setSpan(resizedSpan, cursorposition, cursorposition + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                text_input.setText(text_image_editable);
                                // The cursor goes to the end of the shifted tail.
                                text_input.setSelection(for_span_check.getSpan_end() + 1);
                                text_input.addTextChangedListener(textWatcher);
                            } else {
                                text_error(text_input, "当前输入位置不能插入图片");
                            }

                        }

                    }
                } catch (IOException e) {
                    // An I/O failure while opening the picture is rethrown unchecked and is not
                    // handled in this method.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Opens the content URI read-only and decodes it to a bitmap. The descriptor is closed once
     * decoding is done.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * Loads a saved file into the text field and into parameter, one line at a time in file order.
     */
    public void readTxt(String result) {  //读取文件
        try {
            // The file is <external files dir>/Datefile/<result>.data, read as UTF-8. For result
            // "job1" that is .../Datefile/job1.data.
            String path = getExternalFilesDir(null).toString() + "/Datefile/" + result + ".data";
            File datacolumn = new File(path);
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(datacolumn), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Stays null until a "Data" line fills the field, so every span line must come after
            // the "Data" line in the file. An earlier span line throws, and the catch at the end
            // stops the load.
            Editable text_show = null;
            while ((line = bufReader.readLine()) != null) {
                if (line.length() > 0) {
                    int position = line.indexOf(":");
                    // Each nonempty line is "Key:fields", dispatched on the text before the first
                    // colon. A nonempty line with no colon throws and ends the load; spans already
                    // applied stay in place.
                    switch (line.substring(0, position)) {
                        case "Data":
                            //数据信息
                            text_input.setText(line.substring(position + 1, line.length()));
                            text_show = text_input.getText();
                            break;
                        case "Text":
                            int text_poz_1 = line.indexOf("Span=");
                            int text_poz_2 = line.indexOf(",");
                            int text_poz_3 = line.length();
                            int text_poz_4 = line.indexOf("Size=");
                            int text_poz_5 = line.indexOf(";");

                            // Layout is "Text:Size=s;Span=a,b". The first ";" ends the size and
                            // the span end runs to the end of the line. For
                            // "Text:Size=20;Span=3,7" a size-20 span covers characters 3 to 7.
                            int back_text_poz_1 = Integer.parseInt(line.substring((text_poz_1 + 5), text_poz_2));
                            int back_text_poz_2 = Integer.parseInt(line.substring((text_poz_2 + 1), text_poz_3));
                            int back_text_poz_3 = Integer.parseInt(line.substring((text_poz_4 + 5), text_poz_5));
                            Custom_Adiusize_span test_first = new Custom_Adiusize_span(back_text_poz_3, true);
                            // Type codes set in this file: 0 Text, 1 Date, 2 Time, 3 Up, 4 Down, 5
                            // Port, 6 Towline, 7 Shp, 8 Image.
                            test_first.setText_type(0);
                            text_show.setSpan(test_first, back_text_poz_1, back_text_poz_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case "Date":
                            int date_poz_1 = line.indexOf("Span=");
                            int date_poz_2 = line.indexOf(",");

                            int date_poz_3 = line.indexOf(";Value=");
                            int date_poz_4 = line.indexOf("Size=");
                            int date_poz_5 = line.indexOf(";Span=");
                            int date_poz_6 = line.length();
                            int date_poz_7 = line.indexOf("Value=");

                            // Layout is "Date:Size=s;Span=a,b;Value=v". The first "Span=" is the
                            // one after Size, and the first comma must be the one between the span
                            // bounds.
                            int date_page_1 = Integer.parseInt(line.substring((date_poz_1 + 5), date_poz_2));
                            int date_page_2 = Integer.parseInt(line.substring((date_poz_2 + 1), date_poz_3));
                            int date_page_3 = Integer.parseInt(line.substring((date_poz_4 + 5), date_poz_5));
                            int date_page_4 = Integer.parseInt(line.substring((date_poz_7 + 6), date_poz_6));

                            Custom_Adiusize_span date_span = new Custom_Adiusize_span(date_page_3, true);
                            date_span.setText_type(1);
                            date_span.setDate_value(date_page_4);

                            text_show.setSpan(date_span, date_page_1, date_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_show.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), date_page_1, date_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case "Time":
                            int time_poz_1 = line.indexOf("Span=");
                            int time_poz_2 = line.indexOf(",");

                            int time_poz_3 = line.indexOf(";Value=");
                            int time_poz_4 = line.indexOf("Size=");
                            int time_poz_5 = line.indexOf(";Span=");
                            int time_poz_6 = line.length();
                            int time_poz_7 = line.indexOf("Value=");

                            // Same layout as Date, with its own type code and color.
                            int time_page_1 = Integer.parseInt(line.substring((time_poz_1 + 5), time_poz_2));
                            int time_page_2 = Integer.parseInt(line.substring((time_poz_2 + 1), time_poz_3));
                            int time_page_3 = Integer.parseInt(line.substring((time_poz_4 + 5), time_poz_5));
                            int time_page_4 = Integer.parseInt(line.substring((time_poz_7 + 6), time_poz_6));

                            Custom_Adiusize_span time_span = new Custom_Adiusize_span(time_page_3, true);
                            time_span.setText_type(2);
                            time_span.setDate_value(time_page_4);

                            text_show.setSpan(time_span, time_page_1, time_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_show.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Time)), time_page_1, time_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case "Up":
                            int Up_poz_1 = line.indexOf("Span=");
                            int Up_poz_2 = line.indexOf(",");

                            int Up_poz_3 = line.indexOf(";Value=");
                            int Up_poz_4 = line.indexOf("Size=");
                            int Up_poz_5 = line.indexOf(";Span=");
                            int Up_poz_6 = line.indexOf(";Set");
                            int Up_poz_7 = line.length();
                            int Up_poz_8 = line.indexOf("Value=");
                            int Up_poz_9 = line.indexOf("Set=");

                            // Layout is "Up:Size=s;Span=a,b;Value=v;Set=t". Value ends at ";Set"
                            // and Set runs to the end of the line.
                            int Up_page_1 = Integer.parseInt(line.substring((Up_poz_1 + 5), Up_poz_2));
                            int Up_page_2 = Integer.parseInt(line.substring((Up_poz_2 + 1), Up_poz_3));
                            int Up_page_3 = Integer.parseInt(line.substring((Up_poz_4 + 5), Up_poz_5));
                            int Up_page_4 = Integer.parseInt(line.substring((Up_poz_8 + 6), Up_poz_6));
                            int Up_page_5 = Integer.parseInt(line.substring((Up_poz_9 + 4), Up_poz_7));

                            Custom_Adiusize_span Up_span = new Custom_Adiusize_span(Up_page_3, true);
                            Up_span.setText_type(3);
                            Up_span.setCounter_value(Up_page_4);
                            Up_span.setCounter_save(Up_page_5);

                            text_show.setSpan(Up_span, Up_page_1, Up_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_show.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.up)), Up_page_1, Up_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case "Down":
                            int Down_poz_1 = line.indexOf("Span=");
                            int Down_poz_2 = line.indexOf(",");

                            int Down_poz_3 = line.indexOf(";Value=");
                            int Down_poz_4 = line.indexOf("Size=");
                            int Down_poz_5 = line.indexOf(";Span=");
                            int Down_poz_6 = line.indexOf(";Set");
                            int Down_poz_7 = line.length();
                            int Down_poz_8 = line.indexOf("Value=");
                            int Down_poz_9 = line.indexOf("Set=");

                            // Same layout as Up, with its own type code and color.
                            int Down_page_1 = Integer.parseInt(line.substring((Down_poz_1 + 5), Down_poz_2));
                            int Down_page_2 = Integer.parseInt(line.substring((Down_poz_2 + 1), Down_poz_3));
                            int Down_page_3 = Integer.parseInt(line.substring((Down_poz_4 + 5), Down_poz_5));
                            int Down_page_4 = Integer.parseInt(line.substring((Down_poz_8 + 6), Down_poz_6));
                            int Down_page_5 = Integer.parseInt(line.substring((Down_poz_9 + 4), Down_poz_7));

                            Custom_Adiusize_span Down_span = new Custom_Adiusize_span(Down_page_3, true);
                            Down_span.setText_type(4);
                            Down_span.setCounter_value(Down_page_4);
                            Down_span.setCounter_save(Down_page_5);

                            text_show.setSpan(Down_span, Down_page_1, Down_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_show.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.down)), Down_page_1, Down_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case "Port":
                            int port_poz_1 = line.indexOf("Span=");
                            int port_poz_2 = line.indexOf(",");

                            int port_poz_3 = line.indexOf(";Value=");
                            int port_poz_4 = line.indexOf("Size=");
                            int port_poz_5 = line.indexOf(";Span=");
                            int port_poz_6 = line.indexOf(";Set");
                            int port_poz_7 = line.length();
                            int port_poz_8 = line.indexOf("Value=");
                            int port_poz_9 = line.indexOf("Set=");

                            int port_page_1 = Integer.parseInt(line.substring((port_poz_1 + 5), port_poz_2));
                            int port_page_2 = Integer.parseInt(line.substring((port_poz_2 + 1), port_poz_3));
                            int port_page_3 = Integer.parseInt(line.substring((port_poz_4 + 5), port_poz_5));
                            int port_page_4 = Integer.parseInt(line.substring((port_poz_8 + 6), port_poz_6));
                            // Unlike Up and Down, the Set field is kept as a string.
                            String port_page_5 = line.substring((port_poz_9 + 4), port_poz_7);

                            Custom_Adiusize_span port_span = new Custom_Adiusize_span(port_page_3, true);
                            port_span.setText_type(5);
                            port_span.setComport_time_value(port_page_4);
                            port_span.setComport_mode_value(port_page_5);

                            text_show.setSpan(port_span, port_page_1, port_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_show.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comport)), port_page_1, port_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case "Towline":
                            int Tow_poz_1 = line.indexOf("Span=");
                            int Tow_poz_2 = line.indexOf(",");

                            int Tow_poz_3 = line.indexOf(";Value=");
                            int Tow_poz_4 = line.indexOf("Size=");
                            int Tow_poz_5 = line.indexOf(";Span=");
                            int Tow_poz_6 = line.length();
                            int Tow_poz_7 = line.indexOf("Value=");

                            int Tow_page_1 = Integer.parseInt(line.substring((Tow_poz_1 + 5), Tow_poz_2));
                            int Tow_page_2 = Integer.parseInt(line.substring((Tow_poz_2 + 1), Tow_poz_3));
                            int Tow_page_3 = Integer.parseInt(line.substring((Tow_poz_4 + 5), Tow_poz_5));
                            // Value is kept as text. Only tow_line_start, tow_line_mid and
                            // tow_line_end get a drawn image, and any other value gets the size
                            // span alone.
                            String Tow_page_5 = line.substring((Tow_poz_7 + 6), Tow_poz_6);
                            Custom_Adiusize_span Tow_span = new Custom_Adiusize_span(Tow_page_3, true);
                            Tow_span.setText_type(6);
                            Tow_span.setImage_data(Tow_page_5);
                            text_show.setSpan(Tow_span, Tow_page_1, Tow_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //设置线宽
                            int icon_height = (int) (getResources().getDisplayMetrics().density * 40 + 0.5f);
                            if (Tow_page_5.equals("tow_line_start")) {
                                Drawable drawable_first = getResources().getDrawable(R.mipmap.icon_line2_start);
                                drawable_first.setBounds(0, 0, icon_height / 15, icon_height);
                                ImageSpan resizedSpan_left = new ImageSpan(drawable_first, ImageSpan.ALIGN_CENTER);
                                text_show.setSpan(resizedSpan_left, Tow_page_1, Tow_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (Tow_page_5.equals("tow_line_mid")) {
                                Drawable drawable_first = getResources().getDrawable(R.mipmap.icon_line2_mid);
                                drawable_first.setBounds(0, 0, icon_height / 15, icon_height);
                                ImageSpan resizedSpan_left = new ImageSpan(drawable_first, ImageSpan.ALIGN_CENTER);
                                text_show.setSpan(resizedSpan_left, Tow_page_1, Tow_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (Tow_page_5.equals("tow_line_end")) {
                                Drawable drawable_first = getResources().getDrawable(R.mipmap.icon_line2_end);
                                drawable_first.setBounds(0, 0, icon_height / 15, icon_height);
                                ImageSpan resizedSpan_left = new ImageSpan(drawable_first, ImageSpan.ALIGN_CENTER);
                                text_show.setSpan(resizedSpan_left, Tow_page_1, Tow_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            break;
                        case "Shp":
                            int Shp_poz_1 = line.indexOf("Span=");
                            int Shp_poz_2 = line.indexOf(",");


                            int Shp_poz_5 = line.indexOf(";Value=");

                            int Shp_page_1 = Integer.parseInt(line.substring((Shp_poz_1 + 5), Shp_poz_2));
                            // The Value field is not read. Size 10 and the image data are fixed
                            // for every Shp line.
                            int Shp_page_2 = Integer.parseInt(line.substring((Shp_poz_2 + 1), Shp_poz_5));


                            Custom_Adiusize_span Shp_span = new Custom_Adiusize_span(line_font, true);
                            Shp_span.setText_type(7);
                            Shp_span.setImage_data("F3");

                            text_show.setSpan(Shp_span, Shp_page_1, Shp_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Density rounded to whole pixels: 2.625 gives 3.
                            int divider_height = (int) (getResources().getDisplayMetrics().density * 1 + 0.5f);
                            Drawable drawable_first = getResources().getDrawable(R.mipmap.line_divider1_18x18);
                            Bitmap bm = ((BitmapDrawable) drawable_first).getBitmap();

                            Image lamp_shp = new Image();
                            bm = lamp_shp.scale(bm, 1, divider_height);
                            Custo_imagspan shpcustom = new Custo_imagspan(this, bm);
                            text_show.setSpan(shpcustom, Shp_page_1, Shp_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case "Image":
                            int Image_poz_1 = line.indexOf("Span=");
                            int Image_poz_2 = line.indexOf(",");


                            int Image_poz_5 = line.indexOf(";Value=");
                            int Image_poz_6 = line.indexOf("Value=");
                            int Image_poz_7 = line.length();

                            int Image_page_1 = Integer.parseInt(line.substring((Image_poz_1 + 5), Image_poz_2));
                            int Image_page_2 = Integer.parseInt(line.substring((Image_poz_2 + 1), Image_poz_5));
                            String Image_page_3 = line.substring((Image_poz_6 + 6), Image_poz_7);

                            // Same scale rate as when a picture is inserted, so reloaded images
                            // match inserted ones. Density 3 gives 6.7.
                            float scale_rate = getResources().getDisplayMetrics().density * 2 + (float) 0.7;

                            Image import_file_image = new Image();
                            Custom_Adiusize_span Image_span = new Custom_Adiusize_span(image_font, true);
                            Image_span.setText_type(8);
                            Image_span.setImage_data(Image_page_3);
                            text_show.setSpan(Image_span, Image_page_1, Image_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Rebuilt at 16 px height, the only height accepted when a picture is
                            // inserted.
                            Custo_imagspan resizedSpan = new Custo_imagspan(this, import_file_image.Creat_image_from_data(Image_page_3, 16, scale_rate));
                            text_show.setSpan(resizedSpan, Image_page_1, Image_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case "Cor":
                            int background_poz_1 = line.indexOf("Span=");
                            int background_poz_2 = line.indexOf(",");

                            int background_poz_6 = line.length();

                            int background_page_1 = Integer.parseInt(line.substring((background_poz_1 + 5), background_poz_2));
                            // Layout is "Cor:Span=a,b", with the end running to the end of the
                            // line.
                            int background_page_2 = Integer.parseInt(line.substring((background_poz_2 + 1), background_poz_6));

                            text_show.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.hui)), background_page_1, background_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case "Para":
                            int Para_poz_1 = line.indexOf("char_width=");
                            int Para_poz_2 = line.indexOf(";ink_size=");

                            int Para_poz_3 = line.indexOf("ink_size=");
                            int Para_poz_4 = line.indexOf(";bold=");

                            int Para_poz_5 = line.indexOf("bold=");
                            int Para_poz_6 = line.indexOf(";char_space1=");

                            int Para_poz_7 = line.indexOf("char_space1=");
                            int Para_poz_8 = line.indexOf(";char_space2=");

                            int Para_poz_9 = line.indexOf("char_space2=");
                            int Para_poz_10 = line.indexOf(";dis_space1");

                            int Para_poz_11 = line.indexOf("dis_space1=");
                            int Para_poz_12 = line.indexOf(";dis_space2");

                            int Para_poz_13 = line.indexOf("dis_space2=");
                            int Para_poz_14 = line.indexOf(";reprint=");

                            int Para_poz_15 = line.indexOf("reprint=");
                            int Para_poz_16 = line.indexOf(";bar=");

                            int Para_poz_17 = line.indexOf("bar=");
                            int Para_poz_18 = line.indexOf(";direction=");

                            int Para_poz_19 = line.indexOf("direction=");
                            int Para_poz_20 = line.indexOf(";photel1=");

                            int Para_poz_21 = line.indexOf("photel1=");
                            int Para_poz_22 = line.indexOf(";buffer=");

                            int Para_poz_23 = line.indexOf("buffer=");
                            int Para_poz_24 = line.indexOf(";up_and_down=");

                            int Para_poz_25 = line.indexOf("up_and_down=");
                            int Para_poz_26 = line.indexOf(";left_and_right=");

                            int Para_poz_27 = line.indexOf("left_and_right=");
                            int Para_poz_28 = line.indexOf(";stop=");

                            int Para_poz_29 = line.indexOf("stop=");
                            int Para_poz_30 = line.indexOf(";autostop=");

                            int Para_poz_31 = line.indexOf("autostop=");
                            int Para_poz_32 = line.indexOf(";tiger=");

                            int Para_poz_33 = line.indexOf("tiger=");
                            // Fields are read in a fixed order, each value running from "key=" to
                            // the next ";key". Order matters: "autostop=" contains "stop=", and
                            // indexOf finds the standalone "stop=" field only because it comes
                            // first in the line.
                            int Para_poz_34 = line.length();
                            //建立信息
                            parameter.setChar_width(Integer.parseInt(line.substring((Para_poz_1 + 11), Para_poz_2)));
                            parameter.setInk_size(Integer.parseInt(line.substring((Para_poz_3 + 9), Para_poz_4)));
                            parameter.setBold(Integer.parseInt(line.substring((Para_poz_5 + 5), Para_poz_6)));
                            parameter.setChar_space1(Integer.parseInt(line.substring((Para_poz_7 + 12), Para_poz_8)));
                            parameter.setChar_space2(Integer.parseInt(line.substring((Para_poz_9 + 12), Para_poz_10)));
                            parameter.setDis_space1(Integer.parseInt(line.substring((Para_poz_11 + 11), Para_poz_12)));
                            parameter.setDis_space2(Integer.parseInt(line.substring((Para_poz_13 + 11), Para_poz_14)));
                            parameter.setReprint(Integer.parseInt(line.substring((Para_poz_15 + 8), Para_poz_16)));
                            parameter.setBar(Integer.parseInt(line.substring((Para_poz_17 + 4), Para_poz_18)));

                            String direction = line.substring((Para_poz_19 + 10), Para_poz_20);
                            // Codes outside the listed ones leave the previous setting unchanged.
                            // The same holds for photel1, stop and tiger below.
                            if (direction.equals("0")) {
                                parameter.setDirection("right");
                            } else if (direction.equals("1")) {
                                parameter.setDirection("any");
                            } else if (direction.equals("2")) {
                                parameter.setDirection("left");
                            } else if (direction.equals("3")) {
                                parameter.setDirection("auto");
                            }
                            String photel1 = line.substring((Para_poz_21 + 8), Para_poz_22);
                            if (photel1.equals("0")) {
                                parameter.setPhotel1("边沿触发");
                            } else if (photel1.equals("1")) {
                                parameter.setPhotel1("状态触发1");
                            } else if (photel1.equals("2")) {
                                parameter.setPhotel1("状态触发2");
                            }


                            parameter.setBuffer(Integer.parseInt(line.substring((Para_poz_23 + 7), Para_poz_24)));
                            parameter.setUp_and_down(Integer.parseInt(line.substring((Para_poz_25 + 12), Para_poz_26)));
                            parameter.setLeft_and_right(Integer.parseInt(line.substring((Para_poz_27 + 15), Para_poz_28)));

                            String stop = line.substring((Para_poz_29 + 5), Para_poz_30);
                            if (stop.equals("0")) {
                                parameter.setStop("喷印完成停止");
                            } else if (stop.equals("1")) {
                                parameter.setStop("立即停止");
                            }
                            parameter.setAutostop(Integer.parseInt(line.substring((Para_poz_31 + 9), Para_poz_32)));
                            String tiger = line.substring((Para_poz_33 + 6), Para_poz_34);
                            if (tiger.equals("0")) {
                                parameter.setTiger("Do  Nothing");
                            } else if (tiger.equals("1")) {
                                parameter.setTiger("New printout");
                            }
                            //更新界面列表
                            Parameter_update();
                            break;
                    }
                }
            }
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the print parameters and the editor content from the received frames. pa needs at
     * least four entries and get_list_counter at least six. The checks use the non-short-circuit
     * &, so every get() runs and a shorter list throws instead of taking the error branch. Each
     * frame's payload is chars 6 to 46, which is 40 hex chars or 20 bytes.
     */
    public void Set_data_Editext(){
        if (pa.get(1).length()>46 & pa.get(2).length()>46 & pa.get(3).length()>26){
            // The header is 100 hex chars: 40 from pa[1], 40 from pa[2] and the first 20 of
            // pa[3]'s payload. All offsets below index this string, two chars per byte.
            String data_header=pa.get(1).substring(6, 46)+pa.get(2).substring(6, 46)+pa.get(3).substring(6, 26);   //存储参数内容
            String history_historysounter="";         //存储变量内容
            String date_counter="";  //存储字符内容

            // A short frame clears what has been collected so far, but later frames are still
            // appended after the toast.
            for (int i=0;i<get_list_data.size();i++){
                if (get_list_data.get(i).length()>46){
                    date_counter=date_counter+get_list_data.get(i).substring(6, 46);
                }
                else{
                    date_counter="";
                    Toast.makeText(EBS250.this,"数据解析出错",Toast.LENGTH_SHORT).show();
                }
            }
            // The content length is a byte count stored little-endian in pa[2] chars 14 to 18,
            // which are the same bytes as header chars 48 to 52. The two byte pairs are swapped
            // before parsing. Example: raw "0A00" becomes "000A", which is 10 bytes, so 20 hex
            // chars are kept. Content shorter than those chars is discarded and ends in the error
            // toast further down.
            if (date_counter.length()>=Integer.parseInt(pa.get(2).substring(16, 18)+pa.get(2).substring(14, 16),16)*2){   //按参数中给出的长度截取字符内容
                date_counter=date_counter.substring(0,Integer.parseInt(pa.get(2).substring(16, 18)+pa.get(2).substring(14, 16),16)*2);
            }
            else{
                date_counter="";
            }

            // All six counter frames must be full. Together they give 240 hex chars, which is room
            // for ten 24-char variable records consumed one per F1 marker.
            if (get_list_counter.get(0).length()>46 & get_list_counter.get(1).length()>46 & get_list_counter.get(2).length()>46& get_list_counter.get(3).length()>46& get_list_counter.get(4).length()>46& get_list_counter.get(5).length()>46){
                history_historysounter=get_list_counter.get(0).substring(6, 46)+get_list_counter.get(1).substring(6, 46)+get_list_counter.get(2).substring(6, 46)+get_list_counter.get(3).substring(6, 46)+get_list_counter.get(4).substring(6, 46)+get_list_counter.get(5).substring(6, 46);
            }
            else{
                history_historysounter="";
                Toast.makeText(EBS250.this,"变量解析出错",Toast.LENGTH_SHORT).show();
            }





            // data_header is always 100 chars here. The test matters for the other two, which are
            // empty after any failed step above.
            if (date_counter.length()>0 & history_historysounter.length()>0 & data_header.length()>0) {


                // Two-byte fields are little-endian, and the later pair is the high byte. Example:
                // "2C01" at chars 8 to 12 reads as 0x012C = 300.
                parameter.setChar_width(Integer.parseInt(data_header.substring(10, 12) + data_header.substring(8, 10), 16));     //字符宽度
                parameter.setBold(Integer.parseInt(data_header.substring(16, 18), 16));                                                                         //粗体
                // Viscosity codes run from 0x32 (50) to 0xFA (250) in steps of 0x14 (20), so the
                // level is (code - 50) / 20. "6E" is 110, which gives level 3. Matching is on
                // uppercase text, so any other code, lowercase included, keeps the previous ink
                // size.
                switch (data_header.substring(18, 20)) {                                       //墨水粘度
                    case "32":
                        parameter.setInk_size(0);
                        break;
                    case "46":
                        parameter.setInk_size(1);
                        break;
                    case "5A":
                        parameter.setInk_size(2);
                        break;
                    case "6E":
                        parameter.setInk_size(3);
                        break;
                    case "82":
                        parameter.setInk_size(4);
                        break;
                    case "96":
                        parameter.setInk_size(5);
                        break;
                    case "AA":
                        parameter.setInk_size(6);
                        break;
                    case "BE":
                        parameter.setInk_size(7);
                        break;
                    case "D2":
                        parameter.setInk_size(8);
                        break;
                    case "E6":
                        parameter.setInk_size(9);
                        break;
                    case "FA":
                        parameter.setInk_size(10);
                        break;
                }
                parameter.setDis_space1(Integer.parseInt(data_header.substring(40, 42), 16));     //横向间隔
                parameter.setDis_space2(Integer.parseInt(data_header.substring(42, 44), 16));     //纵向间隔
                parameter.setChar_space1(Integer.parseInt(data_header.substring(54, 56) + data_header.substring(52, 54), 16));     //光电接近时字符与字符间隔
                parameter.setChar_space2(Integer.parseInt(data_header.substring(58, 60) + data_header.substring(56, 58), 16));     //喷一次重复喷的时间间隔
                // This byte is parsed as decimal, not hex. "12" gives 12, and a digit A to F
                // throws NumberFormatException.
                parameter.setReprint(Integer.parseInt(data_header.substring(60, 62)));          //重复次数
                parameter.setBar(Integer.parseInt(data_header.substring(66, 68), 16));          //条码型号
                // Flag byte at chars 76 to 78. The values passed to the setters equal the bit
                // masks tested: 0x20 = 32, 0x08 = 8, 0x04 = 4.
                int current2=Integer.parseInt(data_header.substring(76, 78), 16);
                if ((current2&0x20)==0x20){                                          //无字库高速喷印
                    parameter.setBuffer(32);
                }
                else{
                    parameter.setBuffer(0);
                }
                if ((current2&0x08)==0x08){                                          //上下翻转
                    parameter.setUp_and_down(8);
                }
                else{
                    parameter.setUp_and_down(0);
                }
                if ((current2&0x04)==0x04){                                          //左右翻转
                    parameter.setLeft_and_right(4);
                }
                else{
                    parameter.setLeft_and_right(0);
                }
                // Second flag byte, at chars 78 to 80. Bit 0x08 selects the trigger text and 0x02
                // the stop mode. Bit 0x04 is combined with bit 0x80 of current2 below.
                int current=Integer.parseInt(data_header.substring(78, 80), 16);       //低位对齐 ,立即停止的标志位
                if ((current&0x08)==0x08){
                    parameter.setTiger("New printout");                          //新建打印
                }
                else{
                    parameter.setTiger("Do  Nothing");
                }
                if ((current&0x02)==0x02){
                    parameter.setStop("立即停止");                          //立即停止
                }
                else{
                    parameter.setStop("喷印完成停止");
                }
                // Bit 0x80 of current2 together with bit 0x04 of current picks the trigger mode.
                // The fourth combination, 0x80 clear with 0x04 set, matches no branch and keeps
                // the previous photel1 value.
                if ((current2&0x80)==0x80 & (current&0x04)==0x04){
                    parameter.setPhotel1("状态触发2");            //光电接近(画面触发2)
                }
                else if ((current2&0x80)==0x80 & (current&0x04)==0x00){
                    parameter.setPhotel1("状态触发1");            //光电接近(画面触发1)
                }
                else if ((current2&0x80)==0x00 & (current&0x04)==0x00){
                    parameter.setPhotel1("边沿触发");            //光电接近(边沿触发)
                }

                // First byte of the third frame's payload. A code other than the four listed keeps
                // the previous direction.
                switch (data_header.substring(80, 82)) {           //转向选择

                    case "01"://右进
                        parameter.setDirection("right");
                        break;
                    case "03"://左进
                        parameter.setDirection("left");
                        break;
                    case "02":
                        parameter.setDirection("any");
                        break;
                    case "07":
                        parameter.setDirection("auto");
                        break;
                }

                // Runs after every header field is set and before the content is parsed, so it
                // sees the new values even if the content parse fails later.
                Parameter_update();


                // Parse state. text3 holds plain characters not yet appended. Once text3 is
                // flushed, position equals stringBuilder's length, and every span range is
                // computed from it. Flushing text3 before a marker gives the pending run the font
                // size that was in force before that marker.
                SpannableStringBuilder stringBuilder=new SpannableStringBuilder();
                String text3="";
                int position=0;              //真正显示的位置，首先要扣除变量长度的部分
                int span_start=0;            //变量内容的开始段坐标

                int line_start=0;                           //双排码的起始标志
                int line_middle=0;                         //双排码的中间标志
                int line_start_position=0;                 //双排码宽度的起始位置
                int is_variable=0;                         //是否处于变量内容中
                String checked="";

                // The content is consumed two hex chars, one byte, at a time. The EditText is
                // written only when a token uses up the last chars. Error branches empty
                // date_counter and leave the EditText as it was.
                while (date_counter.length()>0){            //逐字节解析字符内容
                    switch (date_counter.substring(0,2)){
                        case "F0":   //变量内容开始，之前的字符先输出
                            if (text3.length()>0){
                                stringBuilder.append(text3);
                                Custom_Adiusize_span span=new Custom_Adiusize_span(this.font_size,true);
                                span.setText_type(0);
                                stringBuilder.setSpan(span,position,position+text3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                position=position+text3.length();
                                text3="";
                            }
                            if (date_counter.length()>2){
                                date_counter = date_counter.substring(2, date_counter.length());
                            }
                            else {
                                // F0 as the final byte counts as an error. The builder is dropped
                                // and nothing is written to the EditText.
                                Toast.makeText(EBS250.this,"数据解析出错",Toast.LENGTH_SHORT).show();
                                progressbar.setProgress(0);
                                date_counter="";
                                stringBuilder=null;
                            }
                            is_variable=1;
                            // Start of the variable's placeholder text. The F1 handler spans from
                            // here to the end of the text gathered since.
                            span_start=position;               //记录各自位置
                            break;
                        case "F1":   //变量内容结束
                            if (is_variable==1){
                                // Each variable record is 24 hex chars. Chars 0 to 4 are the type
                                // code and chars 4 to 8 a little-endian value. Records are used in
                                // the order the F1 markers appear.
                                checked=history_historysounter.substring(0,24);
                                // Type codes are 8000 date, 0180/0100 up counter, 0280/0200 down
                                // counter and 0400 to 0402 comport content. In the counter codes a
                                // trailing 80 sets counter_save to 1 and 00 sets it to 0. For a
                                // code not listed, text3 is not flushed and the record is not
                                // consumed, so the text runs on into the next segment.
                                if (checked.substring(0,4).equals("8000")){       //填充日期内容
                                    stringBuilder.append(text3);
                                    int spanEnd=position+text3.length();
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size,true);
                                    span.setText_type(1);
                                    span.setDate_value(Integer.parseInt(checked.substring(6,8)+checked.substring(4,6),16));
                                    stringBuilder.setSpan(span,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.date));    //设置颜色
                                    stringBuilder.setSpan(colorSpan,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // Drops the used record so the next F1 reads the following 24
                                    // chars.
                                    history_historysounter=history_historysounter.substring(24,history_historysounter.length());
                                    position=position+text3.length();
                                    text3="";
                                }

                                else  if (checked.substring(0,4).equals("0180")){    //十进制循环正计数
                                    stringBuilder.append(text3);
                                    int spanEnd=position+text3.length();
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size,true);
                                    span.setText_type(3);
                                    span.setCounter_save(1);
                                    span.setCounter_value(Integer.parseInt(checked.substring(6,8)+checked.substring(4,6),16));
                                    stringBuilder.setSpan(span,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.up));    //设置颜色
                                    stringBuilder.setSpan(colorSpan,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    history_historysounter=history_historysounter.substring(24,history_historysounter.length());
                                    position=position+text3.length();
                                    text3="";
                                }
                                else if (checked.substring(0,4).equals("0100")){    //十进制循环正计数
                                    stringBuilder.append(text3);
                                    int spanEnd=position+text3.length();
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size,true);
                                    span.setText_type(3);
                                    span.setCounter_save(0);
                                    span.setCounter_value(Integer.parseInt(checked.substring(6,8)+checked.substring(4,6),16));
                                    stringBuilder.setSpan(span,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.up));    //设置颜色
                                    stringBuilder.setSpan(colorSpan,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    history_historysounter=history_historysounter.substring(24,history_historysounter.length());
                                    position=position+text3.length();
                                    text3="";
                                }
                                else if (checked.substring(0,4).equals("0280")){    //十进制循环倒计数
                                    stringBuilder.append(text3);
                                    int spanEnd=position+text3.length();
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size,true);
                                    span.setText_type(4);
                                    span.setCounter_save(1);
                                    span.setCounter_value(Integer.parseInt(checked.substring(6,8)+checked.substring(4,6),16));
                                    stringBuilder.setSpan(span,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.down));    //设置颜色
                                    stringBuilder.setSpan(colorSpan,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    history_historysounter=history_historysounter.substring(24,history_historysounter.length());
                                    position=position+text3.length();
                                    text3="";
                                }
                                else if (checked.substring(0,4).equals("0200")){    //十进制循环倒计数
                                    stringBuilder.append(text3);
                                    int spanEnd=position+text3.length();
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size,true);
                                    span.setText_type(4);
                                    span.setCounter_save(0);
                                    span.setCounter_value(Integer.parseInt(checked.substring(6,8)+checked.substring(4,6),16));
                                    stringBuilder.setSpan(span,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.down));    //设置颜色
                                    stringBuilder.setSpan(colorSpan,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    history_historysounter=history_historysounter.substring(24,history_historysounter.length());
                                    position=position+text3.length();
                                    text3="";
                                }
                                else if (checked.substring(0,4).equals("0400")){
                                    stringBuilder.append(text3);
                                    int spanEnd=position+text3.length();
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size,true);
                                    span.setText_type(5);
                                    span.setComport_mode_value("不重复喷印");
                                    // The comport time is the record's little-endian value from
                                    // chars 4 to 8.
                                    int time_spit=Integer.parseInt(checked.substring(6,8)+checked.substring(4,6),16);
                                    span.setComport_time_value(time_spit);
                                    stringBuilder.setSpan(span,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.comport));    //设置颜色
                                    stringBuilder.setSpan(colorSpan,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    history_historysounter=history_historysounter.substring(24,history_historysounter.length());
                                    position=position+text3.length();
                                    text3="";
                                }
                                else if (checked.substring(0,4).equals("0401")){
                                    stringBuilder.append(text3);
                                    int spanEnd=position+text3.length();
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size,true);
                                    span.setText_type(5);
                                    span.setComport_mode_value("重复喷印空内容");
                                    int time_spit=Integer.parseInt(checked.substring(6,8)+checked.substring(4,6),16);
                                    span.setComport_time_value(time_spit);
                                    stringBuilder.setSpan(span,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.comport));    //设置颜色
                                    stringBuilder.setSpan(colorSpan,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    history_historysounter=history_historysounter.substring(24,history_historysounter.length());
                                    position=position+text3.length();
                                    text3="";
                                }
                                else if (checked.substring(0,4).equals("0402")){
                                    stringBuilder.append(text3);
                                    int spanEnd=position+text3.length();
                                    Custom_Adiusize_span span = new Custom_Adiusize_span(font_size,true);
                                    span.setText_type(5);
                                    span.setComport_mode_value("重复喷印传输内容");
                                    int time_spit=Integer.parseInt(checked.substring(6,8)+checked.substring(4,6),16);
                                    span.setComport_time_value(time_spit);
                                    stringBuilder.setSpan(span,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.comport));    //设置颜色
                                    stringBuilder.setSpan(colorSpan,span_start,spanEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    history_historysounter=history_historysounter.substring(24,history_historysounter.length());
                                    position=position+text3.length();
                                    text3="";
                                }
                                if (date_counter.length()>2){
                                    date_counter = date_counter.substring(2, date_counter.length());
                                }
                                else {
                                    // The watcher is removed around setText so the programmatic
                                    // change does not reach it, and re-added afterwards. Every
                                    // branch that writes the EditText keeps this pairing.
                                    text_input.removeTextChangedListener(textWatcher);
                                    text_input.setText(stringBuilder);
                                    text_input.setSelection(position);
                                    text_input.addTextChangedListener(textWatcher);
                                    date_counter="";
                                }
                                is_variable=0;
                            }
                            else {
                                // An F1 with no F0 before it is an error, like a final F0.
                                Toast.makeText(EBS250.this,"数据解析出错",Toast.LENGTH_SHORT).show();
                                progressbar.setProgress(0);
                                date_counter="";
                                stringBuilder=null;
                            }
                            break;
                        case "F2":
                            if (date_counter.length()>2) {
                            // The sub-code byte after F2 selects the element: 10 is an image, and
                            // 11, 12 and 13 are the start, middle and end of a two-line block.
                            switch (date_counter.substring(2, 4)) {
                                case "10":                  //字符的图形数据
                                    if (text3.length() > 0) {
                                        stringBuilder.append(text3);
                                        Custom_Adiusize_span span = new Custom_Adiusize_span(this.font_size, true);
                                        span.setText_type(0);
                                        stringBuilder.setSpan(span, position, position + text3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        position = position + text3.length();
                                        text3 = "";
                                    }
                                    // Layout after F2: the sub-code byte, a two-byte little-endian
                                    // block length at chars 4 to 8, a two-byte little-endian data
                                    // length at chars 8 to 12, then the image data from char 12.
                                    if (date_counter.length()>8){   //如果还存有至少图片数据
                                        // Block length in bytes after the F2 byte. The branch
                                        // removes image_stream_len*2+2 chars. For the cut to land
                                        // right after the image data, this value must equal the
                                        // data byte count plus 5: the sub-code and both length
                                        // fields. Example: 16 data bytes give a block length of 21
                                        // and remove 44 chars.
                                        int image_stream_len=Integer.parseInt(date_counter.substring(6, 8) + date_counter.substring(4, 6), 16);   //图片数据长度
                                        if (date_counter.length()>image_stream_len*2+2){
                                            String image_stream=date_counter.substring(12,12+Integer.parseInt(date_counter.substring(10, 12) + date_counter.substring(8, 10), 16)*2);
                                            int viewscale = 2;
                                            float scale=0;   //对屏幕进行适配的系数
                                            DisplayMetrics dm = getResources().getDisplayMetrics();
                                            // Density times 2 plus 0.7. On a density 3.0 screen
                                            // this gives 6.7.
                                            scale=dm.density*viewscale+(float)0.7;

                                            //以下是实际生成图片数据的语句
                                            Image image2=new Image();
                                            Custom_Adiusize_span span=new Custom_Adiusize_span(image_font,true);
                                            span.setText_type(8);
                                            span.setImage_data(image_stream);
                                            // One placeholder char carries both the type-8 span
                                            // holding the raw image hex and the drawn image, so
                                            // position moves by exactly 1.
                                            stringBuilder.append("*");                 //添加一个虚拟的存储位置
                                            stringBuilder.setSpan(span,position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);      //添加字符的图片spanable
                                            stringBuilder.setSpan(new Custo_imagspan(EBS250.this,image2.Creat_image_from_data(image_stream,16,scale)),position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);      //这里传入图片数据
                                            date_counter = date_counter.substring(image_stream_len*2+2, date_counter.length());   //去除数据头和图片数据部分
                                            position=position+1;
                                        }
                                        else if (date_counter.length()==image_stream_len*2+2){   //数据刚好消耗完
                                            String image_stream=date_counter.substring(12,12+Integer.parseInt(date_counter.substring(10, 12) + date_counter.substring(8, 10), 16)*2);
                                            int viewscale = 2;
                                            float scale=0;   //对屏幕进行适配的系数
                                            DisplayMetrics dm = getResources().getDisplayMetrics();
                                            scale=dm.density*viewscale+(float)0.7;

                                            //以下是实际生成图片数据的语句
                                            Image image2=new Image();
                                            Custom_Adiusize_span span=new Custom_Adiusize_span(image_font,true);
                                            span.setText_type(8);
                                            span.setImage_data(image_stream);
                                            stringBuilder.append("*");                 //添加一个虚拟的存储位置
                                            stringBuilder.setSpan(span,position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);      //添加字符的图片spanable
                                            stringBuilder.setSpan(new Custo_imagspan(EBS250.this,image2.Creat_image_from_data(image_stream,16,scale)),position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);      //这里传入图片数据
                                            text_input.removeTextChangedListener(textWatcher);
                                            text_input.setText(stringBuilder);
                                            text_input.setSelection(position+1);
                                            text_input.addTextChangedListener(textWatcher);
                                            position=position+1;
                                            date_counter="";
                                        }
                                        else{
                                            Toast.makeText(EBS250.this,"图片解析出错",Toast.LENGTH_SHORT).show();
                                            progressbar.setProgress(0);
                                            date_counter="";
                                        }
                                    }
                                    else{
                                        Toast.makeText(EBS250.this,"图片解析出错",Toast.LENGTH_SHORT).show();
                                        progressbar.setProgress(0);
                                        date_counter="";
                                        stringBuilder=null;
                                    }
                                    break;
                                case "11":                  //字符的双排码开始标志
                                    if (text3.length() > 0) {
                                        stringBuilder.append(text3);
                                        Custom_Adiusize_span span = new Custom_Adiusize_span(this.font_size, true);
                                        span.setText_type(0);
                                        stringBuilder.setSpan(span, position, position + text3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        position = position + text3.length();
                                        text3 = "";
                                    }


                                    // One placeholder char for the start marker. The type-6 span
                                    // records which marker it is, and the ImageSpan draws the
                                    // icon.
                                    stringBuilder.append("*");                 //添加一个虚拟的存储位置
                                    float density1 = getResources().getDisplayMetrics().density;
                                    // Icon height is 40 dp in pixels and its width one fifteenth
                                    // of that. Density 2.0 gives 80 by 5 px.
                                    int size1=(int)((40)*density1+0.5f);
                                    Custom_Adiusize_span span2=new Custom_Adiusize_span(tow_line_font,true);
                                    span2.setText_type(6);
                                    span2.setImage_data("tow_line_start");
                                    stringBuilder.setSpan(span2,position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);      //记录段字符的span
                                    Drawable drawable1=getResources().getDrawable(R.mipmap.icon_line2_start);
                                    drawable1.setBounds(0,0,size1/15,size1);
                                    ImageSpan imageSpan1=new ImageSpan(drawable1, DynamicDrawableSpan.ALIGN_CENTER);
                                    stringBuilder.setSpan(imageSpan1,position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    // The start marker is 9 bytes, 18 hex chars, counting F2.
                                    // Running out of content at this point is treated as an error.
                                    if (date_counter.length()>18){   //双排码开始标志占18个字符
                                        date_counter = date_counter.substring(18, date_counter.length());
                                    }
                                    else {
                                        Toast.makeText(EBS250.this,"两行数据解析出错",Toast.LENGTH_SHORT).show();
                                        progressbar.setProgress(0);
                                        date_counter="";
                                        stringBuilder=null;
                                    }
                                    line_start=1;
                                    // Remembered so the end marker can shade from the start marker
                                    // through itself.
                                    line_start_position=position;
                                    position=position+1;
                                    break;
                                case "12":                  //字符的双排码中间标志
                                    // Without a start marker, F2 is taken as an ordinary character
                                    // (code 32 + 0xF2 = 274) and only that one byte is consumed.
                                    // The sub-code byte is then read as the next token.
                                    if (line_start==0){//则表示双排没有开始，仍在单字节数据中

                                        text3 = text3 + (char) (32 + Integer.parseInt(date_counter.substring(0, 2), 16));
                                        if (date_counter.length() > 2) {
                                            date_counter = date_counter.substring(2, date_counter.length());
                                        } else {
                                            stringBuilder.append(text3);
                                            Custom_Adiusize_span span = new Custom_Adiusize_span(this.font_size, true);
                                            span.setText_type(0);
                                            stringBuilder.setSpan(span, position, position + text3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            position = position + text3.length();
                                            text_input.removeTextChangedListener(textWatcher);
                                            text_input.setText(stringBuilder);
                                            text_input.setSelection(position);
                                            text_input.addTextChangedListener(textWatcher);
                                            date_counter="";
                                            text3="";
                                        }
                                        break;    //跳出此分支，避免后面的重复执行
                                    }

                                    if (text3.length()>0){
                                        stringBuilder.append(text3);
                                        Custom_Adiusize_span span=new Custom_Adiusize_span(this.font_size,true);
                                        span.setText_type(0);
                                        stringBuilder.setSpan(span,position,position+text3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        position=position+text3.length();
                                        text3="";
                                    }

                                    stringBuilder.append("*");                 //添加一个虚拟的存储位置
                                    float density2 = getResources().getDisplayMetrics().density;
                                    int size2=(int)((40)*density2+0.5f);
                                    Custom_Adiusize_span span3=new Custom_Adiusize_span(tow_line_font,true);
                                    span3.setText_type(6);
                                    span3.setImage_data("tow_line_mid");
                                    stringBuilder.setSpan(span3,position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);      //记录段字符的span
                                    Drawable drawable2=getResources().getDrawable(R.mipmap.icon_line2_mid);
                                    drawable2.setBounds(0,0,size2/15,size2);
                                    ImageSpan imageSpan2=new ImageSpan(drawable2, DynamicDrawableSpan.ALIGN_CENTER);
                                    stringBuilder.setSpan(imageSpan2,position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                                    if (date_counter.length()>18){   //双排码中间标志占18个字符
                                        date_counter = date_counter.substring(18, date_counter.length());
                                    }
                                    else {
                                        Toast.makeText(EBS250.this,"两行数据解析出错",Toast.LENGTH_SHORT).show();
                                        progressbar.setProgress(0);
                                        date_counter="";
                                        stringBuilder=null;
                                    }
                                    position=position+1;
                                    // Set only after the start marker has been seen. The end
                                    // marker requires both flags.
                                    line_middle=1;
                                    break;
                                case "13":                  //字符的双排码结尾标志
                                    // The end marker counts only after both a start and a middle
                                    // marker. Otherwise F2 is kept as an ordinary character, as in
                                    // the middle-marker case.
                                    if (line_start==0|line_middle==0){    //判断双排码如果未按顺序设置，加上一个字符
                                        text3 = text3 + (char) (32 + Integer.parseInt(date_counter.substring(0, 2), 16));
                                        if (date_counter.length() > 2) {
                                            date_counter = date_counter.substring(2, date_counter.length());
                                        } else {
                                            stringBuilder.append(text3);
                                            Custom_Adiusize_span span = new Custom_Adiusize_span(this.font_size, true);
                                            span.setText_type(0);
                                            stringBuilder.setSpan(span, position, position + text3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            position = position + text3.length();
                                            text_input.removeTextChangedListener(textWatcher);
                                            text_input.setText(stringBuilder);
                                            text_input.setSelection(position);
                                            text_input.addTextChangedListener(textWatcher);
                                            date_counter="";
                                            text3="";
                                        }
                                        break;
                                    }

                                    if (text3.length()>0){
                                        stringBuilder.append(text3);
                                        Custom_Adiusize_span span=new Custom_Adiusize_span(this.font_size,true);
                                        span.setText_type(0);
                                        stringBuilder.setSpan(span,position,position+text3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        position=position+text3.length();
                                        text3="";
                                    }

                                    stringBuilder.append("*");                 //添加一个虚拟的存储位置
                                    float density3 = getResources().getDisplayMetrics().density;
                                    int size3=(int)((40)*density3+0.5f);
                                    Custom_Adiusize_span span4=new Custom_Adiusize_span(tow_line_font,true);
                                    span4.setText_type(6);
                                    span4.setImage_data("tow_line_end");
                                    stringBuilder.setSpan(span4,position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);      //记录段字符的span
                                    Drawable drawable3=getResources().getDrawable(R.mipmap.icon_line2_end);
                                    drawable3.setBounds(0,0,size3/15,size3);
                                    ImageSpan imageSpan3=new ImageSpan(drawable3, DynamicDrawableSpan.ALIGN_CENTER);
                                    stringBuilder.setSpan(imageSpan3,position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    BackgroundColorSpan colorSpan=new BackgroundColorSpan(getResources().getColor(R.color.hui));    //设置背景颜色
                                    // The grey background covers from the start marker's char
                                    // through the end marker's char inclusive.
                                    stringBuilder.setSpan(colorSpan,line_start_position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    // The end marker is 5 bytes, 10 hex chars. Exactly 10 chars
                                    // left means it ends the content, so the EditText is written.
                                    if (date_counter.length()>10){   //双排码结尾标志占10个字符
                                        date_counter = date_counter.substring(10, date_counter.length());
                                    }
                                    else if (date_counter.length()==10){
                                        text_input.removeTextChangedListener(textWatcher);
                                        text_input.setText(stringBuilder);
                                        text_input.setSelection(position+1);
                                        text_input.addTextChangedListener(textWatcher);
                                        date_counter="";
                                    }
                                    else{
                                        Toast.makeText(EBS250.this,"两行数据解析出错",Toast.LENGTH_SHORT).show();
                                        progressbar.setProgress(0);
                                        date_counter="";
                                        stringBuilder=null;
                                    }
                                    position=position+1;
                                    // Both flags reset, so the next block needs its own start and
                                    // middle markers.
                                    line_middle=0;
                                    line_start=0;
                                    break;
                                default:
                                    // Any other sub-code is an error, like an F2 as the final byte.
                                    Toast.makeText(EBS250.this,"数据解析出错",Toast.LENGTH_SHORT).show();
                                    progressbar.setProgress(0);
                                    date_counter="";
                                    stringBuilder=null;
                            }
                        }
                        else {
                            Toast.makeText(EBS250.this,"数据解析出错",Toast.LENGTH_SHORT).show();
                            progressbar.setProgress(0);
                            date_counter="";
                            stringBuilder=null;
                        }
                            break;
                        case "F3": //竖线分割
                            // Device density rounded to a whole scale factor, for example 2.75
                            // becomes 3.
                            int viewscale = (int)(getResources().getDisplayMetrics().density+0.5f);
                            if (text3.length()>0){
                                // Inside a variable the run gets no span of its own, because the
                                // F1 handler later spans everything from span_start, divider
                                // included. The divider here gets only its image, not the type-7
                                // marker span.
                                if (is_variable==1){        //判断是否是变量设置中的分割
                                    stringBuilder.append(text3);
                                    int spanEnd=position+text3.length();
                                    stringBuilder.append("|");             //先添加一个字符
                                    Drawable drawable=getResources().getDrawable(R.mipmap.line_divider1_18x18);
                                    Custo_imagspan imagspan_nature = new Custo_imagspan(EBS250.this,new Image().scale(((BitmapDrawable)drawable).getBitmap(),(float) 1,viewscale));
                                    stringBuilder.setSpan(imagspan_nature,spanEnd,spanEnd+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text3="";
                                    position=spanEnd+1;
                                }
                                else{
                                    stringBuilder.append(text3);
                                    Custom_Adiusize_span span=new Custom_Adiusize_span(this.font_size,true);
                                    span.setText_type(0);
                                    stringBuilder.setSpan(span,position,position+text3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    int spanEnd=position+text3.length();
                                    stringBuilder.append("|");             //先添加一个字符
                                    // Outside a variable the divider char carries a type-7 span
                                    // tagged "F3" alongside its image.
                                    Custom_Adiusize_span span2=new Custom_Adiusize_span(line_font,true);
                                    span2.setText_type(7);
                                    span2.setImage_data("F3");
                                    stringBuilder.setSpan(span2,spanEnd,spanEnd+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    Drawable drawable=getResources().getDrawable(R.mipmap.line_divider1_18x18);
                                    Custo_imagspan imagspan_nature = new Custo_imagspan(EBS250.this,new Image().scale(((BitmapDrawable)drawable).getBitmap(),(float) 1,viewscale));
                                    stringBuilder.setSpan(imagspan_nature,spanEnd,spanEnd+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text3="";
                                    position=spanEnd+1;

                                }
                            }
                            else{
                                stringBuilder.append("|");             //先添加一个字符
                                Custom_Adiusize_span span=new Custom_Adiusize_span(line_font,true);
                                span.setText_type(7);
                                span.setImage_data("F3");
                                stringBuilder.setSpan(span,position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Drawable drawable=getResources().getDrawable(R.mipmap.line_divider1_18x18);
                                Custo_imagspan imagspan_nature = new Custo_imagspan(EBS250.this,new Image().scale(((BitmapDrawable)drawable).getBitmap(),(float) 1,viewscale));
                                stringBuilder.setSpan(imagspan_nature,position,position+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                position=position+1;
                            }
                            if (date_counter.length()>2){
                                date_counter = date_counter.substring(2, date_counter.length());
                            }
                            else{
                                text_input.removeTextChangedListener(textWatcher);
                                text_input.setText(stringBuilder);
                                text_input.setSelection(position);
                                text_input.addTextChangedListener(textWatcher);
                                date_counter="";
                            }

                            break;
                        case "F4": //字体为正常尺寸
                            if (text3.length()>0){
                                stringBuilder.append(text3);
                                Custom_Adiusize_span span=new Custom_Adiusize_span(this.font_size,true);
                                span.setText_type(0);
                                stringBuilder.setSpan(span,position,position+text3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                position=position+text3.length();
                                text3="";
                            }
                            if (date_counter.length()>2){
                                date_counter = date_counter.substring(2, date_counter.length());
                            }
                            else{
                                text_input.removeTextChangedListener(textWatcher);
                                text_input.setText(stringBuilder);
                                text_input.setSelection(position);
                                text_input.addTextChangedListener(textWatcher);
                                date_counter="";
                            }
                            // font_size is a field, so the size set by the last marker stays after
                            // this method returns and applies to the next run parsed, including in
                            // a later call.
                            this.font_size=font_7x5;
                            break;
                        case "FC": //字体为小号
                            if (text3.length()>0){
                                stringBuilder.append(text3);
                                Custom_Adiusize_span span=new Custom_Adiusize_span(this.font_size,true);
                                span.setText_type(0);
                                stringBuilder.setSpan(span,position,position+text3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                position=position+text3.length();
                                text3="";
                            }
                            if (date_counter.length()>2){
                                date_counter = date_counter.substring(2, date_counter.length());
                            }
                            else{
                                text_input.removeTextChangedListener(textWatcher);
                                text_input.setText(stringBuilder);
                                text_input.setSelection(position);
                                text_input.addTextChangedListener(textWatcher);
                                date_counter="";
                            }
                            this.font_size=font_5x5;
                            break;
                        case "F7": //字体为中号
                            if (text3.length()>0){
                                stringBuilder.append(text3);
                                Custom_Adiusize_span span=new Custom_Adiusize_span(this.font_size,true);
                                span.setText_type(0);
                                stringBuilder.setSpan(span,position,position+text3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                position=position+text3.length();
                                text3="";
                            }
                            if (date_counter.length()>2){
                                date_counter = date_counter.substring(2, date_counter.length());
                            }
                            else{
                                text_input.removeTextChangedListener(textWatcher);
                                text_input.setText(stringBuilder);
                                text_input.setSelection(position);
                                text_input.addTextChangedListener(textWatcher);
                                date_counter="";
                            }
                            this.font_size=font_12x7;
                            break;
                        case "F9": //字体为大号
                            if (text3.length()>0){
                                stringBuilder.append(text3);
                                Custom_Adiusize_span span=new Custom_Adiusize_span(this.font_size,true);
                                span.setText_type(0);
                                stringBuilder.setSpan(span,position,position+text3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                position=position+text3.length();
                                text3="";
                            }
                            if (date_counter.length()>2){
                                date_counter = date_counter.substring(2, date_counter.length());
                            }
                            else{
                                text_input.removeTextChangedListener(textWatcher);
                                text_input.setText(stringBuilder);
                                text_input.setSelection(position);
                                text_input.addTextChangedListener(textWatcher);
                                date_counter="";
                            }
                            this.font_size=font_16x10;
                            break;
                        default:
                            // An ordinary byte is shown as char 32 plus its value, so "21" becomes
                            // 'A' (65).
                            text3=text3+(char)(32+Integer.parseInt(date_counter.substring(0,2),16));
                            if (date_counter.length()>2){
                                date_counter = date_counter.substring(2, date_counter.length());
                            }
                            else {
                                stringBuilder.append(text3);
                                Custom_Adiusize_span span=new Custom_Adiusize_span(this.font_size,true);
                                span.setText_type(0);
                                stringBuilder.setSpan(span,position,position+text3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   //为一段字符设置span，这里全部是字体大小
                                position=position+text3.length();
                                text_input.removeTextChangedListener(textWatcher);
                                text_input.setText(stringBuilder);
                                text_input.setSelection(position);
                                text_input.addTextChangedListener(textWatcher);
                                date_counter="";
                                text3="";  //添加后应当进行输出操作，否则后面重复计算
                            }
                            break;
                    }
                }
            }
            else{
                Toast.makeText(EBS250.this,"数据解析出错",Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(EBS250.this,"参数解析出错",Toast.LENGTH_SHORT).show();
        }
    }


    //蓝牙连接
    public void connect()
    {
        // connect() blocks until the link is up or fails, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
                    {
                        if(ActivityCompat.checkSelfPermission(EBS250.this, Manifest.permission.BLUETOOTH_CONNECT)== PackageManager.PERMISSION_GRANTED)
                        {
                            BluetoothDevice device= mbluetooth_adapter.getRemoteDevice(MAC);
                            mSocket=device.createRfcommSocketToServiceRecord(uuid);
                            mSocket.connect();

                            Thread.sleep(1000);

                            connect_shown(mSocket!=null);

                        }
                        else
                        {
                            //工作线程没有Looper，提示需在主线程显示
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EBS250.this,"蓝牙连接失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    else
                    {
                        BluetoothDevice device= mbluetooth_adapter.getRemoteDevice(MAC);
                        mSocket=device.createRfcommSocketToServiceRecord(uuid);
                        mSocket.connect();

                        Thread.sleep(1000);

                        connect_shown(mSocket!=null);

                    }
                }
                catch (IOException e)
                {
                    connect_failed();
                }
                catch (InterruptedException e) {}
            }
        }).start();

    }

    /**
     * Colours the link label on the UI thread, green for an open socket and red for none. The
     * connect threads call it, because a view may only be changed on the UI thread.
     */
    private void connect_shown(final boolean connected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show_1.setTextColor(Color.parseColor(connected ? "#14EB0D" : "#EB0D0D"));
            }
        });
    }

    /**
     * A connect that failed: its socket is closed and dropped, so the next send connects anew, and
     * the label turns red with a toast.
     */
    private void connect_failed() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSocket = null;
        connect_shown(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EBS250.this, "蓝牙连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //蓝牙数据写入
    public void BluetoothWrite(String data)
    {
        if (mSocket!=null)
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
            {
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)== PackageManager.PERMISSION_GRANTED)
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Looper.prepare lets this worker thread create the failure Toast.
                            // quitSafely lets Looper.loop hand on what is already queued and
                            // return, so the thread ends after its write.
                            Looper.prepare();
                            try
                            {
                                os=mSocket.getOutputStream();
                                if(os!=null)
                                {
                                    // The text goes out as UTF-8 bytes and carries no framing.
                                    os.write(data.getBytes("UTF-8"));
                                }
                            }
                            catch (IOException e)
                            {
                                Toast.makeText(EBS250.this,"发送信息失败",Toast.LENGTH_SHORT).show();
                                // A failed write removes any pending runnable from handler, so
                                // queued periodic sends stop.
                                handler.removeCallbacks(runnable);
                            }
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }).start();
                }
                else
                {
                    Toast.makeText(this,"无蓝牙权限",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try
                        {
                            os=mSocket.getOutputStream();
                            if(os!=null)
                            {
                                os.write(data.getBytes("UTF-8"));
                            }
                        }
                        catch (IOException e)
                        {
                            Toast.makeText(EBS250.this,"发送信息失败",Toast.LENGTH_SHORT).show();
                            handler.removeCallbacks(runnable);
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
            }
        }
        else
        {
            Toast.makeText(this,"蓝牙未连接",Toast.LENGTH_SHORT).show();
        }
    }


    //文字转换为GB2312字库点阵数据（十六进制）
    public String vonForCom2(char text_word,int Font_Size) throws UnsupportedEncodingException {
        int a=0,b = 0,codeA=0,codeB=0,baseCode=0;
        byte[] data = null;
        StringBuffer ret = new StringBuffer();
        if(text_word>0x7f)
        {
            byte[] gb2312;
            // Only characters above 0x7F reach this point. Both GB2312 bytes are read, and each is
            // masked to 0..255 because Java bytes are signed.
            gb2312=String.valueOf(text_word).getBytes("gb2312");
            // A character that GB2312 lacks comes back as one '?' byte and has no glyph, so it
            // gives an empty string.
            if(gb2312.length<2)
                return "";
            if(gb2312[0]<0)
                a=gb2312[0]&0xff;
            else
                a=gb2312[0];
            if(gb2312[1]<0)
                b=gb2312[1]&0xff;
            else
                b=gb2312[1];
            codeA=a-0x0a0;
            codeB=b-0x0a0;
            if(Font_Size==chinese_font_11)
            {
                // GB2312 gives each character two bytes. Subtracting 0xA0 from each gives its row
                // and column, both counted from 1, and 94 cells per row give a linear index. For
                // bytes B0 A1: row 16, column 1, so ((16-1)*94+0)*24 = 33840.
                baseCode=((codeA-1)*94+(codeB-1))*24;
                data = new byte[24];
                // b12A has to be loaded before any size 95 request. It must hold 24 bytes per
                // cell, laid out in GB2312 row and column order.
                for(int i=baseCode,j=0;i<baseCode+24;i++,j++)
                {
                    data[j]=  b12A[i];
                }
                for (byte aB : data) {
                    ret.append(String.format("%02X", aB));
                }
            }
            else if(Font_Size==chinese_font_16)
            {
                // Size 121 uses 32 bytes per cell, taken from b12B. Any size other than 95 or 121
                // returns an empty string.
                baseCode=((codeA-1)*94+(codeB-1))*32;
                data = new byte[32];
                for(int i=baseCode,j=0;i<baseCode+32;i++,j++)
                {
                    data[j]=  b12B[i];
                }
                for (byte aB : data) {
                    ret.append(String.format("%02X", aB));
                }
            }
        }
        else
        {
            if(Font_Size==chinese_font_11)
            {
                // ASCII characters do not use the table. The code is the offset from space, as
                // two hex digits, after a marker, so 'A' (0x41) becomes "F721" and ' ' "F700".
                ret.append("F7"+String.format("%02X", text_word-0x20));
            }
            if(Font_Size==chinese_font_16)
            {
                ret.append("F9"+String.format("%02X", text_word-0x20));
            }
        }
        return ret.toString();
    }


    public String data_get(char c, int num)
    {
        String get_data=null;
        try
        {
            get_data=vonForCom2(c,num);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // If the encoding fails, the result is an empty string rather than null.
            get_data="";
        }
        return get_data;
    }

    public byte[] lasGo(String fileName) throws IOException
    {
        byte[] bytes=null;
        InputStream inputStream= getResources().getAssets().open(fileName);
        // The buffer size comes from available(), and one read fills it. The whole asset is held
        // in memory.
        int count=inputStream.available();
        bytes=new byte[count];
        inputStream.read(bytes);
        inputStream.close();
        return  bytes;
    }

    //ASCII库的转换
    public static String parseAscii(String val) {
        StringBuilder retStr = new StringBuilder();
        byte[] byteArray = val.getBytes();
        for (byte b : byteArray) {
            // '|' (124) turns into the F3 code only when the string has more than one byte. A
            // single "|" is converted like any other character.
            boolean isPipe = b == 124 & byteArray.length > 1;
            if (isPipe) {
                retStr.append("F3");
            } else {
                int k = b - 32;
                // Each byte becomes its offset from space, keeping only the last two hex digits.
                // So 'A' (65) becomes "21". The string is read with the platform default charset.
                retStr.append(HexDump.toHex(k).substring(HexDump.toHex(k).length() - 2, HexDump.toHex(k).length()));
            }
        }
        return retStr.toString();
    }

    //数据转换成十六进制（低字节在前）
    public String data_change(int position)
    {
        String data;
        if (Integer.toHexString(position).length()==1)
        {
            data="0"+Integer.toHexString(position).toUpperCase()+"00";
        }
        else if(Integer.toHexString(position).length()==2)
        {
            data=Integer.toHexString(position).toUpperCase()+"00";
        }
        else if(Integer.toHexString(position).length()==3)
        {
            // This gives the low byte first, padded to four hex digits. 300 (0x12C) becomes "2C01"
            // and 0x1234 becomes "3412". Values above 0xFFFF or below zero give "".
            data=Integer.toHexString(position).substring(1,3).toUpperCase()+"0"+Integer.toHexString(position).substring(0,1).toUpperCase();
        }
        else if(Integer.toHexString(position).length()==4)
        {
            data=Integer.toHexString(position).substring(2,4).toUpperCase()+Integer.toHexString(position).substring(0,2).toUpperCase();
        }
        else
        {
            data="";
        }
        return data;
    }
    //数据转换成十六进制并在后面补00
    public String value_change(int position)
    {
        String data;
        // The low byte is followed by "00", which fits values 0..255. For example, 10 becomes
        // "0A00".
        if (Integer.toHexString(position).length()==1)
        {
            data="0"+Integer.toHexString(position).toUpperCase()+"00";
        }
        else
        {
            data=Integer.toHexString(position).toUpperCase()+"00";
        }
        return data;
    }



    //数据转换成四位十六进制（高字节在前）
    public String data_change1(int position)
    {
        String data;
        if (Integer.toHexString(position).length()==1)
        {
            data="000"+Integer.toHexString(position).toUpperCase();
        }
        else if(Integer.toHexString(position).length()==2)
        {
            data="00"+Integer.toHexString(position).toUpperCase();
        }
        else if(Integer.toHexString(position).length()==3)
        {
            // This gives the high byte first, so 300 becomes "012C". Values outside 0..0xFFFF give
            // "".
            data="0"+Integer.toHexString(position).substring(0,1).toUpperCase()+Integer.toHexString(position).substring(1,3).toUpperCase();
        }
        else if(Integer.toHexString(position).length()==4)
        {
            data=Integer.toHexString(position).substring(0,2).toUpperCase()+Integer.toHexString(position).substring(2,4).toUpperCase();
        }
        else
        {
            data="";
        }
        return data;
    }
    //数据转换成两位十六进制
    public String data_change2(int position)
    {
        String data;
        // Values 0..255 become two hex digits. Anything else gives "".
        if (Integer.toHexString(position).length()==1)
        {
            data="0"+Integer.toHexString(position).toUpperCase();
        }
        else if(Integer.toHexString(position).length()==2)
        {
            data=Integer.toHexString(position).toUpperCase();

        }
        else
        {
            data="";
        }
        return data;
    }


    //统计字符在字符串中出现的次数，没有则返回-1
    public int countStr(String data,char check)
    {
        int result=0;
        for(int i=0;i<data.length();i++)
        {
            if(data.charAt(i)==check)
            {
                result++;
            }
        }
        // When the character is absent, the result is -1, not 0, so callers have to test for -1.
        if (result==0)
        {
            return -1;
        }
        return result;
    }

    /**
     * Rebuilds all output strings from the spans in editable. tow_line_flag, hegit1 and hegit2 are
     * reset here too, so a block that the previous call left open does not carry over. Text is
     * read from text_input, while the positions come from editable.
     */
    public void Data_combination1(Editable editable){
        twoline1_data="";
        twoline2_data="";
        tow_line_flag=0;
        hegit1=0;
        hegit2=0;
        comport=false;
        send_datas="";
        send_paramers="";
        copy_send_datas="";
        Custom_Adiusize_span[] spans = editable.getSpans(0, editable.length(), Custom_Adiusize_span.class);//将其放入数组中
        // The spans must be handled in text order, because the two-line markers and the start
        // positions worked out below depend on what has already been appended.
        Arrays.sort(spans, new Comparator<Custom_Adiusize_span>() {
            @Override
            public int compare(Custom_Adiusize_span o1, Custom_Adiusize_span o2) {
                return Integer.compare(editable.getSpanStart(o1), editable.getSpanStart(o2));//按起始位置排序

            }
        });
        String code="";
        //先将数组中的内容进行编码转换
        for(Custom_Adiusize_span span:spans) {
            int start = editable.getSpanStart(span);   //这是一个开始位置
            int end = editable.getSpanEnd(span);      //这是一个结束位置

            switch (span.getSize()) {
                case image_font:    //图片
                    //编码
                    int c = span.getImage_data().length() / 2;
                    // c is half the length of the image string. For example, 40 characters give c
                    // = 20, and the length field before and after the data is c + 8 = 28.
                    send_datas += "F210" + data_change(c + 8) + data_change(c) + span.getImage_data() + data_change(c + 8) + "F2";
                    copy_send_datas += "F210" + data_change(c + 8) + data_change(c) + span.getImage_data() + data_change(c + 8) + "F2";
                    break;
                case font_5x5:
                    // tow_line_flag is 0 outside a two-line block, 1 for the first line and 2 for
                    // the second line. In a two-line block, text goes into the twoline buffers and
                    // copy_send_datas, not send_datas, until the closing marker.
                    if(tow_line_flag==0) {
                        if (span.getText_type() == 0) {
                            send_datas += "FC" + parseAscii(text_input.getText().toString().substring(start, end));
                            copy_send_datas += "FC" + parseAscii(text_input.getText().toString().substring(start, end));
                        } else if (span.getText_type() == 1 || span.getText_type() == 2) {
                            Date_combination(text_input.getText().toString(), "FC", span.getDate_value(), start, end);
                        } else if (span.getText_type() == 3 || span.getText_type() == 4) {
                            Counter_combination(text_input.getText().toString(), "FC", span.getText_type(), span.getCounter_value(), span.getCounter_save(), start, end);
                        } else if (span.getText_type() == 5) {
                            comport = true;
                            // comport is set only in single-line mode here. The two-line branches
                            // of this case call Comport_combination without setting it.
                            Comport_combination(text_input.getText().toString(), "FC", span.getComport_mode_value(), span.getComport_time_value(), start, end);
                        }
                    }
                    else if(tow_line_flag==1)
                    {
                        if (span.getText_type() == 0) {
                            hegit1 += text_input.getText().toString().substring(start, end).length()*7;
                            twoline1_data += "FC" + parseAscii(text_input.getText().toString().substring(start, end));
                            copy_send_datas += "FC" + parseAscii(text_input.getText().toString().substring(start, end));
                        } else if (span.getText_type() == 1 || span.getText_type() == 2) {
                            Date_combination(text_input.getText().toString(), "FC", span.getDate_value(), start, end);
                        } else if (span.getText_type() == 3 || span.getText_type() == 4) {
                            Counter_combination(text_input.getText().toString(), "FC", span.getText_type(), span.getCounter_value(), span.getCounter_save(), start, end);
                        } else if (span.getText_type() == 5) {
                            Comport_combination(text_input.getText().toString(), "FC", span.getComport_mode_value(), span.getComport_time_value(), start, end);
                        }
                    }
                    else {
                        if(span.getText_type()==0){
                            hegit2 += text_input.getText().toString().substring(start,end).length()*7;
                            twoline2_data +="FC"+parseAscii(text_input.getText().toString().substring(start,end));
                            copy_send_datas += "FC" + parseAscii(text_input.getText().toString().substring(start,end));
                        }
                        else if (span.getText_type() == 1 || span.getText_type() == 2) {
                            Date_combination(text_input.getText().toString(),"FC",span.getDate_value(),start,end);
                        }
                        else if(span.getText_type()==3 || span.getText_type()==4){
                            Counter_combination(text_input.getText().toString(),"FC",span.getText_type(),span.getCounter_value(),span.getCounter_save(),start,end);
                        }
                        else if(span.getText_type()==5){
                            Comport_combination(text_input.getText().toString(),"FC",span.getComport_mode_value(),span.getComport_time_value(),start,end);
                        }
                    }

                    break;
                case font_7x5:
                    if(tow_line_flag==0) {
                        if (span.getText_type() == 0) {
                            send_datas += "F4" + parseAscii(text_input.getText().toString().substring(start, end));
                            copy_send_datas += "F4" + parseAscii(text_input.getText().toString().substring(start, end));
                        } else if (span.getText_type() == 1 || span.getText_type() == 2) {
                            Date_combination(text_input.getText().toString(), "F4", span.getDate_value(), start, end);
                        } else if (span.getText_type() == 3 || span.getText_type() == 4) {
                            Counter_combination(text_input.getText().toString(), "F4", span.getText_type(), span.getCounter_value(), span.getCounter_save(), start, end);
                        } else if (span.getText_type() == 5) {
                            //有串口验证操作
                            comport = true;
                            Comport_combination(text_input.getText().toString(), "F4", span.getComport_mode_value(), span.getComport_time_value(), start, end);
                        }
                    }
                    else if(tow_line_flag==1)
                    {
                        if (span.getText_type() == 0) {
                            hegit1 += text_input.getText().toString().substring(start, end).length()*7;
                            twoline1_data += "F4" + parseAscii(text_input.getText().toString().substring(start, end));
                            copy_send_datas += "F4" + parseAscii(text_input.getText().toString().substring(start, end));
                        } else if (span.getText_type() == 1 || span.getText_type() == 2) {
                            Date_combination(text_input.getText().toString(), "F4", span.getDate_value(), start, end);
                        } else if (span.getText_type() == 3 || span.getText_type() == 4) {
                            Counter_combination(text_input.getText().toString(), "F4", span.getText_type(), span.getCounter_value(), span.getCounter_save(), start, end);
                        } else if (span.getText_type() == 5) {
                            Comport_combination(text_input.getText().toString(), "F4", span.getComport_mode_value(), span.getComport_time_value(), start, end);
                        }
                    }
                    else {
                        if(span.getText_type()==0){
                            hegit2 += text_input.getText().toString().substring(start,end).length()*7;
                            twoline2_data +="F4"+parseAscii(text_input.getText().toString().substring(start,end));
                            copy_send_datas += "F4" + parseAscii(text_input.getText().toString().substring(start,end));
                        }
                        else if (span.getText_type() == 1 || span.getText_type() == 2) {
                            Date_combination(text_input.getText().toString(),"F4",span.getDate_value(),start,end);
                        }
                        else if(span.getText_type()==3 || span.getText_type()==4){
                            Counter_combination(text_input.getText().toString(),"F4",span.getText_type(),span.getCounter_value(),span.getCounter_save(),start,end);
                        }
                        else if(span.getText_type()==5){
                            Comport_combination(text_input.getText().toString(),"F4",span.getComport_mode_value(),span.getComport_time_value(),start,end);
                        }
                    }
                    break;
                case line_font:
                    send_datas+="F3";
                    copy_send_datas+="F3";
                    break;
                // The three marker strings drive tow_line_flag. Any image_data other than the
                // start or mid marker is treated as the end of the block.
                case tow_line_font:   //双行文本标记
                    if(span.getImage_data().equals("tow_line_start")){
                        //是起始
                        //添加两行文本头
                        tow_line_flag = 1;
                        // copy_send_datas gets a header with a fixed placeholder at the start and
                        // the mid markers. send_datas gets its header only when the block ends,
                        // with the real sizes.
                        copy_send_datas+="F2112000XXXXXXXX00";
                    }
                    else if(span.getImage_data().equals("tow_line_mid")){
                        //是中间分割文本
                        tow_line_flag = 2;
                        copy_send_datas+="F2122000XXXXXXXX00";
                    }
                    else{
                        //结束，拼接两行内容
                        tow_line_flag = 0;
                        // The line sizes are half the buffer lengths.
                        int c1 = twoline1_data.length()/2;
                        int c2 = twoline2_data.length()/2;
                        // The length field is c1 + c2 + 22. For example, c1 = 5 and c2 = 3 give
                        // 30, and the same value appears in the header and in the trailer.
                        send_datas +="F211"+data_change(c1+c2+12+10)+data_change(c1)+data_change(hegit1)+"00"+twoline1_data+"F2122000"+data_change(c2)+data_change(hegit2)+"00"+twoline2_data+"F213"+data_change(c1+c2+12+10)+"F2";
                        copy_send_datas+="F213"+data_change(c1+c2+12+10)+"F2";
                        // The buffers and heights are cleared here and at the start of each
                        // call.
                        twoline1_data="";
                        twoline2_data="";
                        hegit1=0;
                        hegit2=0;
                    }
                    break;
                case chinese_font_11:
                    //编码
                    String now_text = text_input.getText().toString().substring(start, end);
                    StringBuilder code_string = new StringBuilder();
                    for (int j = 0; j < now_text.length(); j++) {
                        // data_get gives the code for each character. Characters that give an
                        // empty string add nothing.
                        code = data_get(now_text.charAt(j), chinese_font_11);
                        if (code.length() > 0) {
                            //根据ascall码设计拼接方式
                            if (now_text.charAt(j) > 127) {
                                code_string.append("F210").append(data_change(code.length() / 2 + 8)).append(data_change(code.length() / 2)).append(code).append(data_change(code.length() / 2 + 8)).append("F2");
                            } else {
                                code_string.append(code);
                            }
                        }
                    }
                    // The same built string goes into both outputs, so both stay in step.
                    send_datas += code_string;
                    copy_send_datas += code_string;
                    break;
                case font_12x7:
                    if (span.getText_type() == 0) {
                        send_datas += "F7" + parseAscii(text_input.getText().toString().substring(start, end));
                        copy_send_datas += "F7" + parseAscii(text_input.getText().toString().substring(start, end));
                    } else if (span.getText_type() == 1 || span.getText_type() == 2) {
                        Date_combination(text_input.getText().toString(), "F7", span.getDate_value(), start, end);
                    } else if (span.getText_type() == 3 || span.getText_type() == 4) {
                        Counter_combination(text_input.getText().toString(), "F7", span.getText_type(), span.getCounter_value(), span.getCounter_save(), start, end);
                    } else if (span.getText_type() == 5) {
                        comport = true;
                        Comport_combination(text_input.getText().toString(), "F7", span.getComport_mode_value(), span.getComport_time_value(), start, end);
                    }
                    break;
                case font_16x10:
                    if (span.getText_type() == 0) {
                        send_datas += "F9" + parseAscii(text_input.getText().toString().substring(start, end));
                        copy_send_datas += "F9" + parseAscii(text_input.getText().toString().substring(start, end));
                    } else if (span.getText_type() == 1 || span.getText_type() == 2) {
                        //日期操作
                        Date_combination(text_input.getText().toString(), "F9", span.getDate_value(), start, end);
                    } else if (span.getText_type() == 3 || span.getText_type() == 4) {
                        //计数器操作
                        Counter_combination(text_input.getText().toString(), "F9", span.getText_type(), span.getCounter_value(), span.getCounter_save(), start, end);
                    } else if (span.getText_type() == 5) {
                        comport = true;
                        Comport_combination(text_input.getText().toString(), "F9", span.getComport_mode_value(), span.getComport_time_value(), start, end);
                    }
                    break;
                case chinese_font_16:
                    String now_text2 = text_input.getText().toString().substring(start, end);
                    StringBuilder code_string2 = new StringBuilder();
                    for (int j = 0; j < now_text2.length(); j++) {
                        code = data_get(now_text2.charAt(j), chinese_font_16);
                        if (code.length() > 0) {
                            //根据ascall码设计拼接方式
                            if (now_text2.charAt(j) > 127) {
                                code_string2.append("F210").append(data_change(code.length() / 2 + 8)).append(data_change(code.length() / 2)).append(code).append(data_change(code.length() / 2 + 8)).append("F2");
                            } else {
                                code_string2.append(code);
                            }
                        }
                    }
                    //编码后需要进行的拼接
                    send_datas += code_string2;
                    copy_send_datas+=code_string2;
                    break;
            }
        }
    }

    /**
     * Only size 10 spans add anything to contend_send.
     */
    public StringBuilder Data_combination2(Editable editable) {
        StringBuilder contend_send = new StringBuilder();
        Custom_Adiusize_span[] spans = editable.getSpans(0, editable.length(), Custom_Adiusize_span.class);//将其放入数组中
        Arrays.sort(spans, new Comparator<Custom_Adiusize_span>() {
            @Override
            public int compare(Custom_Adiusize_span o1, Custom_Adiusize_span o2) {
                return Integer.compare(editable.getSpanStart(o1), editable.getSpanStart(o2));//按起始位置排序

            }
        });
        for(Custom_Adiusize_span span:spans) {
            int start = editable.getSpanStart(span);   //这是一个开始位置
            int end = editable.getSpanEnd(span);      //这是一个结束位置

            switch (span.getSize()) {
                case font_5x5:
                    if (span.getText_type() == 0) {
                    } else if (span.getText_type() == 1 || span.getText_type() == 2) {
                    } else if (span.getText_type() == 3 || span.getText_type() == 4) {
                    } else if (span.getText_type() == 5) {
                    }
                    break;
                case line_font:
                    contend_send.append("F3");
                    break;
            }
        }
        return null;
    }

    /**
     * Adds the date text between F0 and F1, then appends a parameter record with the value, start
     * position and end position to send_paramers.
     */
    public void Date_combination(String text1,String which_line,int date_value,int start,int end){
        int hegit01=0;
        int startPosition=0;
        if(tow_line_flag==0) {
            //单行日期
            startPosition = send_datas.length() / 2 + 2;
            send_datas += which_line + "F0" + parseAscii(text1.substring(start, end)) + "F1";
            copy_send_datas += which_line + "F0" + parseAscii(text1.substring(start, end)) + "F1";
            // Worked example: send_datas of 10 characters gives startPosition 7. If the append
            // brings it to 22 characters, hegit01 is 11 - 2 = 9.
            hegit01 = send_datas.length() / 2 - 2;
        }
        else if(tow_line_flag==1){
            // The date text adds to the height of its line in the same way as plain text, at 7 per
            // character.
            hegit1 += text1.substring(start,end).length()*7;
            startPosition=copy_send_datas.length()/2+2;
            twoline1_data+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            copy_send_datas+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            hegit01=copy_send_datas.length()/2-2;
        }
        else {
            hegit2 += text1.substring(start,end).length()*7;
            startPosition=copy_send_datas.length()/2+2;
            twoline2_data+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            copy_send_datas+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            hegit01=copy_send_datas.length()/2-2;
        }
        send_paramers+=("8000"+value_change(date_value)+data_change(startPosition)+data_change(hegit01)+"00000000");
    }

    /**
     * Counter fields are encoded like dates. The parameter prefix depends on text_type (3 or 4)
     * and on counter_save.
     */
    public void Counter_combination(String text1,String which_line,int text_type,int counter_value,int counter_save,int start,int end){
        int hegit01=0;
        int startPosition=0;
        if(tow_line_flag==0) {
            //单行计数器
            startPosition = send_datas.length() / 2 + 2;
            send_datas += which_line + "F0" + parseAscii(text1.substring(start, end)) + "F1";
            copy_send_datas += which_line + "F0" + parseAscii(text1.substring(start, end)) + "F1";
            hegit01 = send_datas.length() / 2 - 2;
        }
        else if(tow_line_flag==1){
            hegit1 += text1.substring(start,end).length()*7;
            startPosition=copy_send_datas.length()/2+2;
            twoline1_data+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            copy_send_datas+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            hegit01=copy_send_datas.length()/2-2;
        }
        else {
            hegit2 += text1.substring(start,end).length()*7;
            startPosition=copy_send_datas.length()/2+2;
            twoline2_data+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            copy_send_datas+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            hegit01=copy_send_datas.length()/2-2;
        }
        // A text_type other than 3 or 4 adds the text but appends no parameter record.
        if(text_type==3){
            //上行计数器
            if(counter_save==1){
                //有记忆计数器
                send_paramers+=("0180"+data_change(counter_value)+data_change(startPosition)+data_change(hegit01)+"00000000");
            }
            else {
                send_paramers+=("0100"+data_change(counter_value)+data_change(startPosition)+data_change(hegit01)+"00000000");
            }
        }
        else if(text_type==4){
            //下行计数器
            if(counter_save==1){
                send_paramers+=("0280"+data_change(counter_value)+data_change(startPosition)+data_change(hegit01)+"00000000");
            }
            else {
                send_paramers+=("0200"+data_change(counter_value)+data_change(startPosition)+data_change(hegit01)+"00000000");
            }
        }

    }

    /**
     * Serial-port fields are encoded like dates. comport_mode picks the prefix 0400, 0401 or 0402.
     */
    public void Comport_combination(String text1,String which_line,String comport_mode,int comport_time,int start,int end){
        int hegit01=0;
        int startPosition=0;
        if(tow_line_flag==0) {
            //单行串口
            startPosition = send_datas.length() / 2 + 2;
            send_datas += which_line + "F0" + parseAscii(text1.substring(start, end)) + "F1";
            copy_send_datas += which_line + "F0" + parseAscii(text1.substring(start, end)) + "F1";
            hegit01 = send_datas.length() / 2 - 2;
        }
        else if(tow_line_flag==1){
            hegit1 += text1.substring(start,end).length()*7;
            startPosition=copy_send_datas.length()/2+2;
            twoline1_data+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            copy_send_datas+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            hegit01=copy_send_datas.length()/2-2;
        }
        else {
            hegit2 += text1.substring(start,end).length()*7;
            startPosition=copy_send_datas.length()/2+2;
            twoline2_data+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            copy_send_datas+=which_line+"F0"+parseAscii(text1.substring(start,end))+"F1";
            hegit01=copy_send_datas.length()/2-2;
        }
        // The mode is matched on the exact string. Any unmatched or other value falls through to
        // 0402.
        if(comport_mode.equals("不重复喷印")){
            //不重复喷印
            send_paramers+=("0400"+data_change(comport_time)+data_change(startPosition)+data_change(hegit01)+"00000000");
        }
        else if(comport_mode.equals("重复喷印空内容")){
            //重复喷印空内容
            send_paramers+=("0401"+data_change(comport_time)+data_change(startPosition)+data_change(hegit01)+"00000000");
        }
        else {
            //其他模式
            send_paramers+=("0402"+data_change(comport_time)+data_change(startPosition)+data_change(hegit01)+"00000000");
        }
    }

    /**
     * The menu handler always returns true, so every item counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {  //菜单响应函数
        int id = item.getItemId();
        //返回按钮
        if (id == android.R.id.home)
        {
            // Both flags are cleared before the screen closes.
            flag = false;
            flg = false;
            // The screen is finished before the socket is closed, so closing still runs even after
            // finish().
            finish();
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    // A failed close is rethrown unchecked, so it reaches the caller instead of
                    // being ignored.
                    throw new RuntimeException(e);
                }
                // Setting mSocket to null makes a second back tap skip the close.
                mSocket = null;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The reader thread also ends when the screen is left without the home button.
        flg = false;
        flag = false;
        super.onDestroy();
    }

    /**
     * One receiver gets three filters, so its onReceive sees adapter state changes as well as ACL
     * connects and disconnects.
     */
    private void registerBoradcastReceiver3() {
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter disconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(stateChangeReceiver3, stateChangeFilter);
        registerReceiver(stateChangeReceiver3, connectedFilter);
        registerReceiver(stateChangeReceiver3, disconnectedFilter);
    }

    /**
     * Gives a 100 ms vibration and an inline error on the given field.
     */
    public void text_error(EditText TT, String REASON) {
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
        TT.setError(REASON);
    }

    /**
     * 功能：根据数据集更新参数面板
     */
    private void Parameter_update() {
        // Each value sets both its label and its seek bar so the two show the same number.
        ink_show.setText("墨点大小：" + parameter.getInk_size());
        ink_set.setProgress(parameter.getInk_size());
        text_width_show.setText("字符宽度:" + parameter.getChar_width());
        text_width.setProgress(parameter.getChar_width());
        bar_show.setText("墨盒压力:" + parameter.getBar());
        bar.setProgress(parameter.getBar());
        start_space.setText(parameter.getChar_space1());
        re_space.setText(parameter.getChar_space2());
        text_space.setText(parameter.getDis_space1());
        count_text_space.setText(parameter.getDis_space2());
        // getDirection is used as a spinner position, so it must be a valid index in
        // print_direction's adapter.
        print_direction.setSelection(parameter.getDirection());
    }

    /**
     * Handles three step machines chosen by msg.what (5, 6 and 7), one step per message, with
     * counte as the current step. All three share counte, sended and Timeout, so only one may run
     * at a time, and each expects them at 0 when it starts.
     */
    private class MyHandler2 extends Handler {
        private final WeakReference<EBS250> mTarget;
        // A one-element array lets the click listener below assign the built frame from inside
        // its anonymous class. It lives on the handler, so a retry at unlock step 2 resends it.
        private final String[] unlock_data = {""};

        private MyHandler2(EBS250 activity) {
            mTarget = new WeakReference<>(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EBS250 ebs250 = mTarget.get();
            // progress starts from the bar's current value, so each step adds to whatever the bar
            // shows. Every timeout path sets the bar back to 0.
            int progress=ebs250.progressbar.getProgress();
            // Steps 1–6 resend a frame on every tick until the exact expected reply arrives, and
            // only then move counte on. Steps 7–15 write one frame per tick and check no reply.
            if (msg.what == 5) {
                switch (ebs250.counte) {
                    case 0:
                        ebs250.BluetoothWrite(":011000000001020900" + ebs250.rlc1.calculate_rlc("011000000001020900") + "\r\n");
                        ebs250.counte = 1;
                        break;
                    case 1:
                        ebs250.Timeout++;
                        // Timeout counts ticks spent at the current step and is reset on every
                        // advance. The limit of 20 therefore applies to each step, not to the
                        // whole sequence.
                        if (ebs250.Timeout == 20) {
                            ebs250.handler.removeCallbacks(ebs250.runnable);
                            ebs250.text_input.setError("信息发送失败，请检测喷码机是否关闭喷印");
                            ebs250.progressbar.setProgress(0);
                            ebs250.Timeout = 0;
                            ebs250.flg = false;
                            progress=0;
                        }
                        // MyHandler1 has already removed the leading ':' from bluetooth_data but
                        // kept the trailing CRLF, so expected replies are compared with "\r\n"
                        // included.
                        if (ebs250.bluetooth_data.equals("011000000001EE\r\n")) {
                            ebs250.counte = 2;
                            // Clearing the stored reply after a match stops the same reply from
                            // satisfying the next step's check.
                            ebs250.bluetooth_data = "";
                            progress=progress+10;
                            ebs250.progressbar.setProgress(progress);
                            ebs250.Timeout = 0;
                            ebs250.BluetoothWrite(":011000000001020600E6\r\n");
                        } else ebs250.BluetoothWrite(":011000000001020900" + ebs250.rlc1.calculate_rlc("011000000001020900") + "\r\n");
                        break;
                    case 2:
                        ebs250.Timeout++;
                        if (ebs250.Timeout == 20) {
                            ebs250.handler.removeCallbacks(ebs250.runnable);
                            ebs250.text_input.setError("信息发送失败，请检测喷码机是否关闭喷印");
                            ebs250.progressbar.setProgress(0);
                            ebs250.Timeout = 0;
                            ebs250.flg = false;
                            progress=0;
                        }
                        if (ebs250.bluetooth_data.equals("011000000001EE\r\n")) {
                            ebs250.counte = 3;
                            ebs250.bluetooth_data = "";
                            progress=progress+10;
                            ebs250.progressbar.setProgress(progress);
                            ebs250.Timeout = 0;
                            ebs250.BluetoothWrite(":010305DB00021A\r\n");
                        } else
                            ebs250.BluetoothWrite(":011000000001020600E6\r\n");
                        break;
                    case 3:
                        ebs250.Timeout++;
                        if (ebs250.Timeout == 20) {
                            ebs250.handler.removeCallbacks(ebs250.runnable);
                            ebs250.text_input.setError("信息发送失败，请检测喷码机是否关闭喷印");
                            ebs250.progressbar.setProgress(0);
                            ebs250.Timeout = 0;
                            ebs250.flg = false;
                            progress=0;
                        }
                        // The reply is checked only by length (18 characters, CRLF included).
                        // Characters 6–14, eight hex digits, are copied into a new frame with its
                        // own check characters. That frame is kept in SER_Namber and rewritten on
                        // each retry of the next step.
                        if (ebs250.bluetooth_data.length() == 18) {
                            String serial_hex = ebs250.bluetooth_data.substring(6, 14);
                            ebs250.SER_Namber = ":01101387000204" + serial_hex + ebs250.rlc1.calculate_rlc("01101387000204" + serial_hex) + "\r\n";
                            ebs250.counte = 4;
                            progress=progress+10;
                            ebs250.progressbar.setProgress(progress);
                            ebs250.Timeout = 0;
                            ebs250.BluetoothWrite(ebs250.SER_Namber);
                        } else ebs250.BluetoothWrite(":010305DB00021A\r\n");
                        break;
                    case 4:
                        ebs250.Timeout++;
                        if (ebs250.Timeout == 20) {
                            ebs250.handler.removeCallbacks(ebs250.runnable);
                            ebs250.text_input.setError("信息发送失败，请检测喷码机是否关闭喷印");
                            ebs250.progressbar.setProgress(0);
                            ebs250.Timeout = 0;
                            ebs250.flg = false;
                            progress=0;
                        }
                        if (ebs250.bluetooth_data.equals("01101387000253\r\n")) {
                            ebs250.counte = 5;
                            progress=progress+10;
                            ebs250.progressbar.setProgress(progress);
                            ebs250.Timeout = 0;
                            ebs250.BluetoothWrite(ebs250.parameter2);
                        } else ebs250.BluetoothWrite(ebs250.SER_Namber);
                        break;
                    case 5:
                        ebs250.Timeout++;
                        if (ebs250.Timeout == 20) {
                            ebs250.handler.removeCallbacks(ebs250.runnable);
                            ebs250.text_input.setError("信息发送失败，请检测喷码机是否关闭喷印");
                            ebs250.progressbar.setProgress(0);
                            ebs250.Timeout = 0;
                            ebs250.flg = false;
                            progress=0;
                        }
                        if (ebs250.bluetooth_data.equals("0110004A000A9B\r\n")) {
                            ebs250.counte = 6;
                            progress=progress+10;
                            ebs250.progressbar.setProgress(progress);
                            ebs250.Timeout = 0;
                            ebs250.BluetoothWrite(ebs250.parameter1);
                        } else ebs250.BluetoothWrite(ebs250.parameter2);
                        break;
                    case 6:
                        ebs250.Timeout++;
                        if (ebs250.Timeout == 20) {
                            ebs250.handler.removeCallbacks(ebs250.runnable);
                            ebs250.text_input.setError("信息发送失败，请检测喷码机是否关闭喷印");
                            ebs250.progressbar.setProgress(0);
                            ebs250.Timeout = 0;
                            ebs250.flg = false;
                            progress=0;
                        }
                        if (ebs250.bluetooth_data.equals("011000310019A5\r\n")) {
                            ebs250.counte = 7;
                            progress=progress+10;
                            ebs250.progressbar.setProgress(progress);
                            ebs250.Timeout = 0;
                        } else ebs250.BluetoothWrite(ebs250.parameter1);
                        break;
                    case 7:
                        // send_list goes out one entry per tick with no reply check. size_count is
                        // reset once the list is exhausted so the next run starts at entry 0. An
                        // empty list advances on the first tick.
                        if (ebs250.size_count >= ebs250.send_list.size()) {
                            ebs250.counte = 8;
                            progress=progress+10;
                            ebs250.progressbar.setProgress(progress);
                            ebs250.size_count = 0;
                        } else {
                            ebs250.BluetoothWrite(ebs250.send_list.get(ebs250.size_count));
                            ebs250.size_count++;
                        }
                        break;
                    case 8:
                        ebs250.BluetoothWrite(ebs250.send_parameter1);
                        ebs250.counte = 9;
                        progress=progress+10;
                        ebs250.progressbar.setProgress(progress);
                        break;
                    case 9:
                        ebs250.BluetoothWrite(ebs250.send_parameter2);
                        ebs250.counte = 10;
                        progress=progress+10;
                        ebs250.progressbar.setProgress(progress);
                        break;
                    case 10:
                        ebs250.BluetoothWrite(ebs250.send_parameter3);
                        ebs250.counte = 11;
                        progress=progress+10;
                        ebs250.progressbar.setProgress(progress);
                        break;
                    case 11:
                        ebs250.BluetoothWrite(":011000000001020800E4\r\n");
                        ebs250.counte = 12;
                        progress=progress+10;
                        ebs250.progressbar.setProgress(progress);
                        break;
                    case 12:
                        ebs250.BluetoothWrite(":0103001D000BD4\r\n");
                        ebs250.counte = 13;
                        progress=progress+10;
                        ebs250.progressbar.setProgress(progress);
                        break;
                    case 13:
                        ebs250.BluetoothWrite(":011000000001020100EB\r\n");
                        ebs250.counte = 14;
                        progress=progress+10;
                        ebs250.progressbar.setProgress(progress);
                        break;
                    case 14:
                        ebs250.BluetoothWrite(":01030063000198\r\n");
                        ebs250.counte = 15;
                        progress=progress+10;
                        ebs250.progressbar.setProgress(progress);
                        // flg is cleared here, one tick before the last frame. The runnable keeps
                        // going until step 15 removes it.
                        ebs250.flg = false;
                        break;
                    case 15:
                        ebs250.BluetoothWrite(":0110000000010205FFE8\r\n");
                        // Resetting counte to 0 and removing the runnable ends the sequence and
                        // leaves it ready to start again from the first step.
                        ebs250.counte=0;
                        ebs250.handler.removeCallbacks(ebs250.runnable);
                        break;
                    default:
                        break;
                }
            }
            // These steps read from the device. Steps 9–12 store replies in pa, step 14 fills
            // get_list_data packet by packet, steps 15–20 fill get_list_counter, and step 22
            // passes the result to Set_data_Editext.
            if (msg.what == 6) {
                switch (ebs250.counte) {
                    case 0:
                        // Every step of this sequence takes two ticks. With sended 0 it writes the
                        // request and sets sended to 1; on the next tick it checks the reply and
                        // sets sended back to 0. A missing reply is re-requested every other tick.
                        // Timeout only counts check ticks, so 10 failed checks stop the sequence
                        // after about 20 ticks.
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":011000000001021400D8\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.equals("011000000001EE\r\n")) {
                                ebs250.counte = 1;
                                ebs250.Timeout = 0;
                                ebs250.bluetooth_data = "";
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 1:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":0103001D000BD4\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            // This check accepts any reply longer than one character, and its
                            // content is discarded.
                            if (ebs250.bluetooth_data.length() > 1) {
                                ebs250.counte = 2;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 2:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":010305DB00021A\r\n");//获取序列号
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() == 18) {
                                String serial_hex = ebs250.bluetooth_data.substring(6, 14);
                                ebs250.SER_Namber = ":01101387000204" + serial_hex + ebs250.rlc1.calculate_rlc("01101387000204" + serial_hex) + "\r\n";
                                ebs250.counte = 3;
                                ebs250.Timeout = 0;
                                ebs250.bluetooth_data = "";
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 3:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(ebs250.SER_Namber);
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.equals("01101387000253\r\n")) {
                                ebs250.counte = 4;
                                ebs250.Timeout = 0;
                                ebs250.bluetooth_data = "";
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 4:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":0103001D0010CF\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() > 1) {
                                ebs250.counte = 5;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 5:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":01031643000C97\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() > 1) {
                                ebs250.counte = 6;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 6:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":01031657000887\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() > 1) {
                                ebs250.counte = 7;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 7:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":0103164F000295\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() > 1) {
                                ebs250.counte = 8;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 8:
                        if (ebs250.sended == 0) {
                            // 所选编号减一，转为两位大写十六进制
                            String s = Integer.toHexString(Integer.parseInt(ebs250.texts_name.getSelectedItem().toString()) - 1);
                            // A single hex digit gets a leading zero so the field is two
                            // characters. Item "12" gives 11, "b", then "0B"; item "1" gives "00".
                            // The selected item must parse as a decimal integer, and values from
                            // 257 up give three digits.
                            String e = s.length() == 1 ? ("0" + s.toUpperCase()) : s.toUpperCase();
                            ebs250.BluetoothWrite(":011000000001020A" + e + ebs250.rlc1.calculate_rlc("011000000001020A" + e) + "\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() > 1) {
                                ebs250.counte = 9;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 9:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":0103004A000AA8\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            // Only a 50-character reply, CRLF included, is stored. Anything
                            // shorter or longer counts as a miss and is requested again on the
                            // next write tick.
                            if (ebs250.bluetooth_data.length() == 50) {
                                ebs250.pa.add(ebs250.bluetooth_data);
                                ebs250.counte = 10;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 10:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":01030031000AC1\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() == 50) {
                                ebs250.pa.add(ebs250.bluetooth_data);
                                ebs250.counte = 11;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 11:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":0103003B000AB7\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() == 50) {
                                ebs250.pa.add(ebs250.bluetooth_data);
                                ebs250.counte = 12;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 12:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":010300450005B2\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            // This reply must be exactly 30 characters, CRLF included, unlike the
                            // 50 expected at steps 9–11.
                            if (ebs250.bluetooth_data.length() == 30) {
                                ebs250.pa.add(ebs250.bluetooth_data);
                                ebs250.counte = 13;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 13:
                        // The read goes on only with exactly four stored replies from steps 9–12.
                        // Any other count stops the runnable, clears flg, zeroes the bar and
                        // resets counte to 0.
                        if (ebs250.pa.size() == 4) {
                            // Characters 16–18 are put before 14–16, swapping the two byte pairs
                            // before the hex parse. For example, "2C01" at positions 14–18 becomes
                            // "012C", which is 300.
                            String s = ebs250.pa.get(2).substring(16, 18) + ebs250.pa.get(2).substring(14, 16);
                            // data_count is the byte count divided by 20, rounded up: 300 gives 15
                            // packets, and 310 gives 16 (15 full packets plus one for the 10-byte
                            // remainder).
                            if (Integer.parseInt(s, 16) % 20 == 0) {
                                ebs250.data_count = Integer.parseInt(s, 16) / 20;
                            } else ebs250.data_count = Integer.parseInt(s, 16) / 20 + 1;//每个数据包含20个字节
                            ebs250.counte = 14;
                        } else {
                            ebs250.counte = 0;
                            ebs250.handler.removeCallbacks(ebs250.runnable);
                            ebs250.flg = false;
                            ebs250.progressbar.setProgress(0);
                        }
                        break;
                    case 14:
                        if (ebs250.sended == 0) {
                            // Packet reads step their start by 10 from 0xC7 (199): sended1 0 gives
                            // 199, 1 gives 209, 2 gives 219. The data_change1 text appears in both
                            // the frame and the calculate_rlc argument, so the two expressions
                            // must stay identical or the check characters will not match the
                            // frame.
                            ebs250.BluetoothWrite(":0103" + ebs250.data_change1(ebs250.sended1 * 10 + 0xC7) + "000A" + ebs250.rlc1.calculate_rlc("0103" + ebs250.data_change1(ebs250.sended1 * 10 + 0xC7) + "000A") + "\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() == 50) {
                                ebs250.get_list_data.add(ebs250.bluetooth_data);
                                ebs250.sended1++;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                            }

                            // Packets are requested from sended1 onward and the step ends when it
                            // reaches data_count. sended1 must therefore be 0 when this step
                            // begins for the first packet to be fetched.
                            if (ebs250.sended1 >= ebs250.data_count) {
                                ebs250.counte = 15;
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            // Timeout is reset on every packet received, so this limit counts
                            // check ticks without a new packet. With 15 packets it allows 25 such
                            // ticks before the read is abandoned.
                            if (ebs250.Timeout >= ebs250.data_count + 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 15:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":010303E7000A08\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() == 50) {
                                ebs250.get_list_counter.add(ebs250.bluetooth_data);
                                ebs250.counte = 16;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 16:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":010303F1000AFE\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() == 50) {
                                ebs250.get_list_counter.add(ebs250.bluetooth_data);
                                ebs250.counte = 17;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 17:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":010303FB000AF4\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() == 50) {
                                ebs250.get_list_counter.add(ebs250.bluetooth_data);
                                ebs250.counte = 18;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 18:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":01030405000AE9\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() == 50) {
                                ebs250.get_list_counter.add(ebs250.bluetooth_data);
                                ebs250.counte = 19;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 19:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":0103040F000ADF\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() == 50) {
                                ebs250.get_list_counter.add(ebs250.bluetooth_data);
                                ebs250.counte = 20;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 20:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":01030419000AD5\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.length() == 50) {
                                ebs250.get_list_counter.add(ebs250.bluetooth_data);
                                ebs250.counte = 21;
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 21:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":011000000001020F00DD\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.equals("011000000001EE\r\n")) {
                                ebs250.bluetooth_data = "";
                                ebs250.counte = 22;
                                ebs250.flg = false;
                                ebs250.Timeout = 0;
                                ebs250.progressbar.setProgress(progress + 5);
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.progressbar.setProgress(0);
                            }
                        }
                        break;
                    case 22:
                        // The runnable is stopped and the edit fields are filled from the
                        // collected lists. counte stays at 22.
                        ebs250.handler.removeCallbacks(ebs250.runnable);
                        ebs250.progressbar.setProgress(progress + 15);
                        ebs250.Set_data_Editext();
                        break;
                }
            }
            if (msg.what == 7) {
                switch (ebs250.counte) {
                    case 0:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":001000000001020E00DF\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            if (ebs250.bluetooth_data.equals("011000000001EE\r\n")) {
                                ebs250.counte = 1;
                                ebs250.Timeout = 0;
                                ebs250.bluetooth_data = "";
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                // A toast appears only when the first step times out. The later
                                // unlock steps stop without a message.
                                Toast.makeText(EBS250.this, "获取代码失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 1:
                        if (ebs250.sended == 0) {
                            ebs250.BluetoothWrite(":010308330004BD\r\n");
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            // Characters 6–22 of the reply are 16 hex digits split into eight
                            // pairs, each shown in decimal. For example, "0A" becomes "10" and
                            // "FF" becomes "255".
                            if (ebs250.bluetooth_data.length() > 22) {
                                String s = ebs250.bluetooth_data.substring(6, 22);
                                String s1 = Integer.valueOf(s.substring(0, 2), 16).toString();
                                String s2 = Integer.valueOf(s.substring(2, 4), 16).toString();
                                String s3 = Integer.valueOf(s.substring(4, 6), 16).toString();
                                String s4 = Integer.valueOf(s.substring(6, 8), 16).toString();
                                String s5 = Integer.valueOf(s.substring(8, 10), 16).toString();
                                String s6 = Integer.valueOf(s.substring(10, 12), 16).toString();
                                String s7 = Integer.valueOf(s.substring(12, 14), 16).toString();
                                String s8 = Integer.valueOf(s.substring(14, 16), 16).toString();
                                // The runnable is stopped while the dialog waits for input. Only
                                // the unlock button restarts it.
                                ebs250.bluetooth_data = "";
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                final AlertDialog dialog = new AlertDialog.Builder(EBS250.this).create();
                                @SuppressLint("InflateParams") final View view = View.inflate(EBS250.this, R.layout.ebs250_unlock, null);
                                dialog.setView(view, 0, 0, 0, 0);
                                dialog.show();
                                dialog.setCanceledOnTouchOutside(false);
                                final EditText unlock_show = view.findViewById(R.id.unlock_show);
                                final EditText unlock_set = view.findViewById(R.id.unlock_set);
                                Button cancel = view.findViewById(R.id.unlock_cancel);
                                Button unlock = view.findViewById(R.id.unlock);
                                unlock_show.setText(s1 + "," + s2 + "," + s3 + "," + s4 + "," + s5 + "," + s6 + "," + s7 + "," + s8);
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                unlock.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Exactly seven commas means eight values, matching the
                                        // eight numbers shown in unlock_show.
                                        if (ebs250.countStr(unlock_set.getText().toString(), ',') == 7) {
                                            String s = unlock_set.getText().toString();
                                            String ws = "01100833000408";
                                            // Each value before a comma goes through data_change2
                                            // and is appended to ws. Once no further comma
                                            // follows, the remaining text is appended as the
                                            // eighth value.
                                            for (int i = 0; i < 7; i++) {
                                                int index = s.indexOf(",");
                                                if (s.substring(0, index).length() > 0) {
                                                    ws = ws + ebs250.data_change2(Integer.parseInt(s.substring(0, index)));
                                                    s = s.substring(index + 1, s.length());
                                                    if (s.indexOf(",") >= 0) {
                                                        continue;
                                                    } else ws = ws + ebs250.data_change2(Integer.parseInt(s));
                                                } else {
                                                    // An empty value clears ws. Because s is not
                                                    // advanced here, later passes hit the same empty
                                                    // value and ws stays empty, so the length check
                                                    // below skips sending.
                                                    unlock_set.setError("输入错误");
                                                    ws = "";
                                                }
                                            }
                                            // ws starts with 14 characters, so a length above 7
                                            // means no empty value cleared it.
                                            if (ws.length() > 7) {
                                                unlock_data[0] = ":" + ws + ebs250.rlc1.calculate_rlc(ws) + "\r\n";
                                                ebs250.BluetoothWrite(unlock_data[0]);
                                                // With counte 2 and sended 1, the next tick checks
                                                // the reply to this write instead of sending it
                                                // again.
                                                ebs250.handler.postDelayed(ebs250.runnable,150);
                                                ebs250.counte = 2;
                                                ebs250.sended = 1;
                                                ebs250.flg = true;
                                                dialog.dismiss();
                                            }
                                        } else unlock_set.setError("输入错误");
                                    }
                                });
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                            }
                        }
                        break;
                    case 2:

                        if (ebs250.sended == 0) {
                            EBS250.this.BluetoothWrite(unlock_data[0]);
                            ebs250.sended = 1;
                        } else {
                            ebs250.sended = 0;
                            // Only this exact acknowledgement moves the unlock on to step 3.
                            if (ebs250.bluetooth_data.equals("011008330004B0\r\n")) {
                                ebs250.counte = 3;
                                ebs250.Timeout = 0;
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                            }
                        }
                        break;
                    case 3:
                        if (ebs250.sended == 0) {
                            ebs250.sended = 1;
                            EBS250.this.BluetoothWrite(":010304AF000742\r\n");
                        } else {
                            ebs250.sended = 0;
                            // Only this exact reply stops the runnable. counte stays at 3.
                            if (EBS250.this.bluetooth_data.equals("01030E0000000000000000000000000000EE\r\n")) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                            }
                            ebs250.Timeout++;
                            if (ebs250.Timeout >= 10) {
                                ebs250.handler.removeCallbacks(ebs250.runnable);
                                ebs250.Timeout = 0;
                                ebs250.flg = false;
                            }
                        }
                        break;
                }
            }
        }
    }
}
