package com.example.bluetooth_test;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.ref.WeakReference;
import java.util.List;

public class EBS250 extends AppCompatActivity {
    public Parameter parameter;
    private SeekBar ink_set, text_width, bar;
    private TextView ink_show, text_width_show, bar_show;
    private EditText start_space, re_space, text_space, count_text_space;
    private Spinner texts_name, print_direction;
    private EditText text_input;
    private boolean flg;
    /**
     * parameter2 is written at step 5 and parameter1 at step 6 of the write sequence, and each is
     * resent until its own acknowledgement arrives.
     */
    private String parameter1,parameter2;
    private final List<String> send_list;//发送参数的列表
    private final List<String> pa;//被读取到的参数的存储列表
    private final List<String> get_list_counter;//接收到的计数器数据的存储列表
    /**
     * Frame rebuilt from the reply to the serial request. It is resent on every retry until
     * acknowledged.
     */
    private String SER_Namber;
    /**
     * Latest reply without its leading ':'. Steps clear it to "" after using it so it cannot be
     * matched twice.
     */
    private String bluetooth_data;
    private RLC rlc1;
    private final BroadcastReceiver stateChangeReceiver3;
    private final List<String> get_list_data;//接收到的数据的存储列表
    private final Handler handler;
    /**
     * Index of the next send_list entry during step 7 of the write sequence. It returns to 0 when
     * the list is finished.
     */
    private int size_count;
    /**
     * Ticks spent at the current step without the expected reply. It is reset on every advance and
     * on timeout.
     */
    private int Timeout;
    /**
     * send_parameter1, send_parameter2 and send_parameter3 go out at steps 8, 9 and 10 of the
     * write sequence without any reply check.
     */
    private String send_parameter1;
    /**
     * Current step of whichever sequence is running. Every sequence starts at 0.
     */
    private int counte;
    private String send_parameter2;
    private String send_parameter3;
    int sended, sended1;//发送标志
    private int data_count;//数据包数
    private ProgressBar progressbar;
    Runnable runnable;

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
     * This handler is static and reaches the activity only through a WeakReference, so a queued
     * message does not keep the activity alive.
     */
    private static class MyHandler1 extends Handler {
        private final WeakReference<EBS250> mTarget1;

        private MyHandler1(EBS250 test) {
            mTarget1 = new WeakReference<>(test);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EBS250 ebs250 = mTarget1.get();
            // A null obj leaves the previous reply in bluetooth_data unchanged.
            if (msg.obj != null) {
                // A leading ':' is dropped so stored replies start directly at their first data
                // character. Anything else is stored as received.
                if (msg.obj.toString().startsWith(":")) {
                    ebs250.bluetooth_data = msg.obj.toString().substring(1, msg.obj.toString().length());
                } else ebs250.bluetooth_data = msg.obj.toString();
            }
        }
    }

    /**
     * Handles three step machines chosen by msg.what (5, 6 and 7), one step per message, with
     * counte as the current step. All three share counte, sended and Timeout, so only one may run
     * at a time, and each expects them at 0 when it starts.
     */
    private class MyHandler2 extends Handler {
        private final WeakReference<EBS250> mTarget;

        private MyHandler2(EBS250 test) {
            mTarget = new WeakReference<>(test);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EBS250 ebs250 = mTarget.get();
            // progress starts from the bar's current value, so each step adds to whatever the bar
            // shows. Every timeout path sets the bar back to 0.
            int progress=ebs250.progressbar.getProgress();
            // A one-element array lets the click listener below assign the built frame from inside
            // its anonymous class.
            final String[] unlock_data = {""};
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
                        } else ebs250.BluetoothWrite(":011000000001021400D8\r\n");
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
                            String substring = ebs250.bluetooth_data.substring(6, 14);
                            ebs250.SER_Namber = ":01101387000204" + substring + ebs250.rlc1.calculate_rlc("01101387000204" + substring) + "\r\n";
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
                                String substring = ebs250.bluetooth_data.substring(6, 14);
                                ebs250.SER_Namber = ":01101387000204" + substring + ebs250.rlc1.calculate_rlc("01101387000204" + substring) + "\r\n";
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
                            String e = s.length() == 1 ? ("0" + Integer.toHexString(Integer.parseInt(ebs250.texts_name.getSelectedItem().toString()) - 1).toUpperCase()) : Integer.toHexString(Integer.parseInt(ebs250.texts_name.getSelectedItem().toString()) - 1).toUpperCase();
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
                                                    if (s.indexOf(",") > 0) {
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
