package com.example.bluetooth_test;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Activity holding the screen's controls, the Bluetooth adapter, the socket and its streams, and
 * the text and parameter state behind them. mSocket is the only public connection field, so code
 * outside this class can reach it.
 */
public class EBS250 extends AppCompatActivity {
    private TextView bar_show, ink_show, text_width_show, show_1;
    private SeekBar bar, ink_set, text_width;
    private Spinner font, font_size_chose, print_direction, texts_name;
    private TextWatcher textWatcher;
    private ProgressBar progressbar;
    private Button bt_1, text_send, button_b1, button_b2, button_b3, button_b4, button_b5,
            button_b6, button_b7, button_b8, text_save, text_dow,
            data_in, para_set, para_init_button;
    private EditText text_input, start_space, text_space, re_space, count_text_space;
    private BluetoothAdapter mbluetooth_adapter;
    public BluetoothSocket mSocket;
    private OutputStream os;
    private InputStream in;
    /**
     * Both buffers start as null, so code reading them must handle null.
     */
    byte[] b12A = null;
    byte[] b12B = null;
    final span_check for_span_check = new span_check();
    private Typeface typeface;
    private String MAC = null, bluetooth_name = null;
    /**
     * Standard Bluetooth Serial Port Profile UUID. A remote device must offer SPP under this exact
     * UUID, or an RFCOMM socket opened with it cannot connect, so keep it unchanged.
     */
    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");//串口连接uuid
    public int font_size = 70;
    private final int  font_5x5, font_7x5, font_12x7, font_16x10, chinese_font_11, chinese_font_16,
            line_font, image_font, tow_line_font, simsun, hei_simsun, Arial, kai_simsun;
    public Parameter parameter;
    private boolean flg, flag;
    int data_flag, sended, sended1;
    private boolean comport;
    private String send_datas, send_paramers, copy_send_datas;
    private int  tow_line_flag;
    private String twoline1_data, twoline2_data;
    private int hegit1, hegit2;
    private String send_parameter1, send_parameter2, send_parameter3;
    private final Handler handler2, handler1;
    private String parameter1, parameter2;
    private final List<String> send_list, pa, get_list_counter, get_list_data;
    private final Handler handler;
    private String SER_Namber, bluetooth_data;
    private int counte, data_count, size_count;
    private RLC rlc1;
    private int Timeout;

    private final View.OnClickListener text_send_click, text_save_click, data_in_click,text_dow_click,tow_line_button,date_button,counter_button,
            comport_button, line_button, image_button, para_init_click, button_b7_click;

    Runnable runnable;
    Thread myThread_getdata;

    private final BroadcastReceiver stateChangeReceiver3;
}
