package com.example.bluetooth_test;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;

public class EBS250 extends AppCompatActivity {
    public Parameter parameter;
    private EditText text_input;

    private final List<String> pa=new ArrayList<>();   //参数
    private final List<String> get_list_counter=new ArrayList<>();   //变量数据
    private final List<String> get_list_data=new ArrayList<>();  //字符内容数据

    private ProgressBar progressbar;

    private TextWatcher textWatcher;

    public int font_size=70;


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
            // chars are kept. Content not longer than the count is discarded and ends in the error
            // toast further down.
            if (date_counter.length()>Integer.parseInt(pa.get(2).substring(16, 18)+pa.get(2).substring(14, 16),16)){   //按参数中给出的长度截取字符内容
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
                                            Custom_Adiusize_span span=new Custom_Adiusize_span(20,true);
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
                                            Custom_Adiusize_span span=new Custom_Adiusize_span(20,true);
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
                                    Custom_Adiusize_span span2=new Custom_Adiusize_span(50,true);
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
                                    Custom_Adiusize_span span3=new Custom_Adiusize_span(50,true);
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
                                    Custom_Adiusize_span span4=new Custom_Adiusize_span(50,true);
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
                            }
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
                                    Custom_Adiusize_span span2=new Custom_Adiusize_span(10,true);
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
                                Custom_Adiusize_span span=new Custom_Adiusize_span(10,true);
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
                            this.font_size=70;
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
                            this.font_size=60;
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
                            this.font_size=100;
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
                            this.font_size=120;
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


}
