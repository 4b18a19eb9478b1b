package com.example.bluetooth_test;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Editor and sender for one print message. The message lives in text_input as text plus
 * Custom_Adiusize_span markers, one per run of text or variable field. It can be saved to a
 * line-based .data file. It is sent over a Bluetooth RFCOMM socket as text frames that start with
 * ':', end with "\r\n" and carry a check value from RLC.calculate_rlc.
 */
public class EBS250 extends AppCompatActivity {
    public Parameter parameter = new Parameter();
    private TextView show_1;
    private EditText text_input;
    private Spinner font;
    private ProgressBar progressbar;
    private TextWatcher textWatcher;
    private InputStream in;
    public BluetoothSocket mSocket;
    private BluetoothAdapter mbluetooth_adapter;
    private String MAC = null;
    /**
     * The well-known Serial Port Profile UUID, used to open the RFCOMM socket.
     */
    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public int font_size = 70;
    /**
     * font_size 60 is tested as a literal in the poz 3 and poz 4 branches. Every other size there
     * is replaced by 70.
     */
    private final int font_5x5 = 60;
    /**
     * 70 is the default font_size and the size forced when a variable is inserted at poz 3 or 4
     * with any font other than 60.
     */
    private final int font_7x5 = 70;
    private final int font_12x7 = 100;
    private final int font_16x10 = 120;
    /**
     * The Chinese-font checks below use the literals 95 and 121, not chinese_font_11 and
     * chinese_font_16. Changing either value here also needs those literals changed.
     */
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
    private boolean flg = false;
    /**
     * flag keeps the reader thread alive. Once it is false, the thread leaves both loops.
     */
    private boolean flag = true;
    /**
     * Chooses the message the runnable sends to handler2: 0 from the send button, 1 from the
     * download button, 2 from button_b7.
     */
    int data_flag;
    int sended;
    int sended1;
    private boolean comport;
    private String send_datas = "", send_paramers = "", copy_send_datas = "";
    private int tow_line_flag;
    private String twoline1_data = "", twoline2_data = "";
    private int hegit1,hegit2;
    private String send_parameter1 = "", send_parameter2 = "", send_parameter3 = "";
    private final Handler handler2=new MyHandler2(this);
    private final Handler handler1=new MyHandler1(this);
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
    private String SER_Namber = "";
    private String bluetooth_data = "";
    private int counte,data_count,size_count;
    private RLC rlc1 = new RLC();
    private int Timeout;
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
    final  span_check for_span_check= new span_check();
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
                                            show_1.setTextColor(Color.parseColor("#14EB0D"));
                                            flg=true;
                                            data_flag=0;
                                            counte=0;
                                            Timeout=0;
                                            progressbar.setProgress(0);
                                            handler2.sendEmptyMessage(5);
                                            handler.postDelayed(runnable,150);
                                        }else{
                                            show_1.setTextColor(Color.parseColor("#EB0D0D"));
                                        }
                                    }
                                    } catch (IOException | InterruptedException e) {}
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
                Custom_Adiusize_span span= new Custom_Adiusize_span(50,true);
                span.setText_type(6);
                span.setImage_data("tow_line_start");
                // Each marker character gets a size-50, type-6 span naming its role, and an
                // ImageSpan that draws the matching icon in place of the '*'.
                editableText.setSpan(span, (start), (start+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_line2_start);
                drawable.setBounds(0, 0, drawableHeight/15, drawableHeight);
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER);
                editableText.setSpan(imageSpan, start, (start+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span2= new Custom_Adiusize_span(70,true);
                span2.setText_type(0);
                // Each row gets a type-0 size-70 span. 210 / 3 below is also 70.
                editableText.setSpan(span2, (start+1), (start+5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span3= new Custom_Adiusize_span(50,true);
                span3.setText_type(6);
                span3.setImage_data("tow_line_mid");
                editableText.setSpan(span3, (start+5), (start+6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable drawable1 = getResources().getDrawable(R.mipmap.icon_line2_mid);
                drawable1.setBounds(0, 0, drawableHeight/15, drawableHeight);
                ImageSpan imageSpan1 = new ImageSpan(drawable1, DynamicDrawableSpan.ALIGN_CENTER);
                editableText.setSpan(imageSpan1, (start+5), (start+6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span4= new Custom_Adiusize_span(210/3,true);
                span4.setText_type(0);
                editableText.setSpan(span4, (start+6), (start+10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span5= new Custom_Adiusize_span(50,true);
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
                Custom_Adiusize_span span = new Custom_Adiusize_span(50, true);
                span.setText_type(6);
                span.setImage_data("tow_line_start");
                editableText.setSpan(span, (start), (start + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_line2_start);
                drawable.setBounds(0, 0, drawableHeight / 15, drawableHeight);
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER);
                editableText.setSpan(imageSpan, start, (start + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span2 = new Custom_Adiusize_span(70, true);
                span2.setText_type(0);
                editableText.setSpan(span2, (start + 1), (start + 5), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span3 = new Custom_Adiusize_span(50, true);
                span3.setText_type(6);
                span3.setImage_data("tow_line_mid");
                editableText.setSpan(span3, (start + 5), (start + 6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Drawable drawable1 = getResources().getDrawable(R.mipmap.icon_line2_mid);
                drawable1.setBounds(0, 0, drawableHeight / 15, drawableHeight);
                ImageSpan imageSpan1 = new ImageSpan(drawable1, DynamicDrawableSpan.ALIGN_CENTER);
                editableText.setSpan(imageSpan1, (start + 5), (start + 6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span4 = new Custom_Adiusize_span(210 / 3, true);
                span4.setText_type(0);
                editableText.setSpan(span4, (start + 6), (start + 10), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Custom_Adiusize_span span5 = new Custom_Adiusize_span(50, true);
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
                        if((font_size==95)|(font_size==121)){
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
                        if((font_size==95)|(font_size==121)){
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
                        if(font_size==60){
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
                            font_size=70;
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
                        if(font_size==60){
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
                            font_size=70;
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
            ArrayAdapter<String> Date_aAdapter = new ArrayAdapter<>(EBS250.this,R.layout.spinner_item_layout, type);
            counter_check.setAdapter(Date_aAdapter);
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
                        // sets an error, and the dialog stays open.
                        if(counter_value.getText().toString().isEmpty()){
                            text_error(counter_value,"增减量不能为空");
                        }else if(counter_input_data.getText().toString().isEmpty()){
                            text_error(counter_input_data,"计数器内容不能为空");
                        }else {
                            if((for_span_check.getPoz()==0)|(for_span_check.getPoz()==6)) {
                                if((font_size==95)|(font_size==121)){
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
                                if((font_size==95)|(font_size==121)){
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
                                if(font_size==60){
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
                                    font_size=70;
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
                                if(font_size==60){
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
                                    font_size=70;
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
                        }else if(counter_input_data.getText().toString().isEmpty()){
                            text_error(counter_input_data,"计数器内容不能为空");
                        }else {
                            if((for_span_check.getPoz()==0)|(for_span_check.getPoz()==6)) {
                                if((font_size==95)|(font_size==121)){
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
                                if((font_size==95)|(font_size==121)){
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
                                if(font_size==60){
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
                                    font_size=70;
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
                                if(font_size==60){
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
                                    font_size=70;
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
            // This watcher only marks the field. An empty value or "0" is still accepted by the
            // save button.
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
            ArrayAdapter<String> Date_aAdapter = new ArrayAdapter<>(EBS250.this,R.layout.spinner_item_layout, type);
            comport_mode.setAdapter(Date_aAdapter);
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
                    // 5, "AB" becomes "AB111" and "ABCDEFG" becomes "ABCDE". lenth must parse as
                    // an int.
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
                        if((font_size==95)|(font_size==121)){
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
                        if((font_size==95)|(font_size==121)){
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
                        if(font_size==60){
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
                            font_size=70;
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
                        if(font_size==60){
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
                            font_size=70;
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
                Custom_Adiusize_span span = new Custom_Adiusize_span(10, true);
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
                                        // Bytes are dropped, not stored, once index reaches
                                        // buf.length - 1 (4095 for a 4096-byte buffer), but
                                        // reading continues until '\n'. A read that returns -1 is
                                        // never stored. The last slot is always left free for the
                                        // '\n' written below.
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
                            }
                        }
                    } else {
                        // With no socket, the inner loop is left and reading pauses until some
                        // caller sets flg to true again.
                        flg = false;
                    }
                }
            }
            // Runs only after flag turns false and both loops end. From then on the thread just
            // serves its Looper.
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
}
