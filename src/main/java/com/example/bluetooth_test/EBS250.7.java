package com.example.bluetooth_test;
import android.bluetooth.BluetoothSocket;
import android.text.Editable;
import android.view.MenuItem;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Screen that turns the styled text in text_input into the command strings sent over mSocket.
 * Data_combination1 fills send_datas, copy_send_datas and send_paramers, and onOptionsItemSelected
 * closes the socket.
 */
public class EBS250 extends AppCompatActivity {
    private EditText text_input;
    private boolean flag;
    public BluetoothSocket mSocket;
    private boolean comport;
    private String send_paramers;
    private String send_datas;
    private String copy_send_datas;
    private boolean flg;
    private String twoline1_data;
    private String twoline2_data;
    private int hegit1;
    private int hegit2;
    private int tow_line_flag;

    /**
     * Rebuilds all output strings from the spans in editable. tow_line_flag, hegit1 and hegit2 are
     * not reset here, so they keep whatever state the previous call left. Text is read from
     * text_input, while the positions come from editable.
     */
    public void Data_combination1(Editable editable){
        twoline1_data="";
        twoline2_data="";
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
                case 20:    //图片
                    //编码
                    int c = span.getImage_data().length() / 2;
                    // c is half the length of the image string. For example, 40 characters give c
                    // = 20, and the length field before and after the data is c + 8 = 28.
                    send_datas += "F210" + data_change(c + 8) + data_change(c) + span.getImage_data() + data_change(c + 8) + "F2";
                    copy_send_datas += "F210" + data_change(c + 8) + data_change(c) + span.getImage_data() + data_change(c + 8) + "F2";
                    break;
                case 60:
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
                case 70:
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
                case 10:
                    send_datas+="F3";
                    copy_send_datas+="F3";
                    break;
                // The three marker strings drive tow_line_flag. Any image_data other than the
                // start or mid marker is treated as the end of the block.
                case 50:   //双行文本标记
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
                        // The buffers and heights are cleared only here, so a block with no end
                        // marker leaves them filled for the next call.
                        twoline1_data="";
                        twoline2_data="";
                        hegit1=0;
                        hegit2=0;
                    }
                    break;
                case 95:
                    //编码
                    String now_text = text_input.getText().toString().substring(start, end);
                    StringBuilder code_string = new StringBuilder();
                    for (int j = 0; j < now_text.length(); j++) {
                        // data_get gives the code for each character. Characters that give an
                        // empty string add nothing.
                        code = data_get(now_text.charAt(j), 95);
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
                case 100:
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
                case 120:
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
                case 121:
                    String now_text2 = text_input.getText().toString().substring(start, end);
                    StringBuilder code_string2 = new StringBuilder();
                    for (int j = 0; j < now_text2.length(); j++) {
                        code = data_get(now_text2.charAt(j), 121);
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
                case 60:
                    if (span.getText_type() == 0) {
                    } else if (span.getText_type() == 1 || span.getText_type() == 2) {
                    } else if (span.getText_type() == 3 || span.getText_type() == 4) {
                    } else if (span.getText_type() == 5) {
                    }
                    break;
                case 10:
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


}
