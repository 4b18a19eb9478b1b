/*
 * Classifies the cursor position in an Editable against its Custom_Adiusize_span and
 * BackgroundColorSpan ranges, and records every span's bounds in lists sorted by start.
 * span_poz_check makes a font-span pass and then a background pass that can raise the state.
 * Callers read the result through getPoz and the getters afterwards. check_date separately
 * captures the current time as zero-padded strings for the date getters.
 */
package com.example.bluetooth_test;

import android.text.Editable;
import android.text.style.BackgroundColorSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class span_check {
    /**
     * span_start, span_end, span_size and retur_span are set only when the state becomes 1. In
     * other states they keep whatever an earlier call left, so they are only meaningful when
     * getPoz is 1 or 4.
     */
    private int span_start;//光标前段所在背景首地址
    private int span_end; //光标前端所在背景的尾地址
    private String year;//年
    private String month;//月
    private String day;//日
    private String hour;//时
    private String minute;//分
    private String second;//秒
    private int span_size;  //背景字体大小
    /**
     * Holds 6 until the first span_poz_check. After that it always lies between 0 and 5.
     */
    private int poz = 6;  //0：没有背景色，1：光标前一段为可调字体，2：光标的前一段为不可调字体，3：光标在背景色内，4：可调字体叠加背景色，5：其他状态叠加背景色
    private int type;   // 1：年，2，月，3：日，4：时，5：分，6：秒，总共6种(未用)
    /**
     * Updated only when the cursor lands inside a span whose text type is not 0.
     */
    private int return_text_tpye=0; //返回文本类型，0：数字，1：字母和汉字
    private Custom_Adiusize_span retur_span; //光标所在可调字体段的自定义字体对象
    /**
     * size_start, size_end and retun_span_size are parallel lists in start order. ground_start and
     * ground_end work the same way for background spans. The getters return these same list
     * objects, which the next check clears and refills.
     */
    private List<Integer> size_start=new ArrayList<>();   //记录自定义字体段头地址
    private List<Integer> size_end=new ArrayList<>();     //记录自定义字体段尾地址
    private List<Integer> retun_span_size=new ArrayList<>();//存储当当前段字体大小
    private List<Integer> ground_start=new ArrayList<>();   //记录背景头地址
    private List<Integer> ground_end=new ArrayList<>();     //记录背景尾地址

    /**
     * The parameter poz shadows the field. this.poz starts each call at 0, so a cursor that no
     * span touches gives 0 (no span), not the previous call's state.
     */
    public void span_poz_check (int poz, Editable editable) {   //检查光标影响到的自我状态
          // All record lists are emptied first, so they describe only the Editable passed in this
          // time.
          size_start.clear();
          size_end.clear();
          retun_span_size.clear();
          ground_end.clear();
          ground_start.clear();
          this.poz = 0;
        if(editable.length()>0){
            Custom_Adiusize_span[] points = editable.getSpans(0, editable.length(), Custom_Adiusize_span.class);
            // getSpans does not promise start order. Sorting makes the recorded lists, and the
            // order in which later spans override earlier ones, follow text position.
            Arrays.sort(points, new Comparator<Custom_Adiusize_span>(){
                @Override
                public int compare(Custom_Adiusize_span o1, Custom_Adiusize_span o2) {
                    return Integer.compare(editable.getSpanStart(o1), editable.getSpanStart(o2));
                }
            });
            // Each span can overwrite this.poz, so the last span in start order that the cursor
            // touches decides the result.
            for (Custom_Adiusize_span point : points) {
                int start = editable.getSpanStart(point);
                int end = editable.getSpanEnd(point);
                // Both tests are strict. A cursor exactly on a boundary does not count as inside.
                boolean after_start = start < poz;
                boolean before_end = poz < end;
                size_start.add(start); //----存储每一个自定义字体段头地址
                size_end.add(end);     //----存储每一个自定义字体段尾地址
                retun_span_size.add(point.getSize()); //存储当当前段字体大小
                boolean at_end = poz == end;
                boolean at_start = poz == start;
                if(((after_start & before_end))) {   //当光标在字段内时
                   if(point.getText_type() ==0){
                       this.poz = 1;
                       this.span_start = start;
                       this.span_end = end;
                       this.span_size=point.getSize();
                       this.retur_span = point;
                   }else{
                       this.poz = 2;
                       this.return_text_tpye=point.getText_type();
                   }
                } else if( ( after_start & at_end ) ){    //当光标在字段尾时
                    this.poz = 0;
                } else if((at_start & before_end ) || poz==0){
                    this.poz = 0;
                }
            }
            BackgroundColorSpan[] ground = editable.getSpans(0, editable.length(), BackgroundColorSpan.class);
            Arrays.sort(ground, new Comparator<BackgroundColorSpan>(){
                @Override
                public int compare(BackgroundColorSpan o1, BackgroundColorSpan o2) {
                    return Integer.compare(editable.getSpanStart(o1), editable.getSpanStart(o2));
                }
            });
            // The background pass runs after the font pass, so a strictly enclosing background
            // turns 0 into 3, 1 into 4, and any other state into 5.
            for (BackgroundColorSpan point : ground) {
                int start = editable.getSpanStart(point);
                int end = editable.getSpanEnd(point);
                ground_start.add(start); //----存储每一个背景段头地址
                ground_end.add(end);     //----存储每一个背景段尾地址
                boolean before_end=poz<end;
                boolean after_start = start < poz;
                if (before_end & after_start){
                    if(this.poz ==0){
                        this.poz=3;
                    }else if(this.poz ==1){
                        this.poz=4;
                    }else{
                        this.poz=5;
                    }
                }
            }
        }else{
          // For empty text both passes are skipped, and all record lists stay empty.
          this.poz=0;
        }
    }
    public int getSpan_end(){
        return span_end;
    }
    public int getSpan_start(){
        return span_start;
    }
    public int getType(){
        return type;
    }
    public int getPoz(){
        return poz;
    }
    public int getSpan_size(){return span_size;}

    public Custom_Adiusize_span getRetur_span() {
        return retur_span;
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1. Every field except the year is padded to two
     * digits; for example 9:05:03 becomes "09", "05", "03".
     */
    public void check_date(){
        Calendar calendar = Calendar.getInstance();
        year = String.valueOf(calendar.get(Calendar.YEAR));
        month=String.valueOf(calendar.get(Calendar.MONTH)+1);
        if(month.length()==1){
            month="0"+month;
        }
        day=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if(day.length()==1){
            day="0"+day;
        }
        hour=String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        if(hour.length()==1){
            hour="0"+hour;
        }
        minute=String.valueOf(calendar.get(Calendar.MINUTE));
        if(minute.length()==1){
            minute="0"+minute;
        }
        second=String.valueOf(calendar.get(Calendar.SECOND));
        if(second.length()==1){
            second="0"+second;
        }
    }
    /**
     * The date and time getters return null until check_date has run, and they keep the values
     * from its last call.
     */
    public String getDay() {
        return day;
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getMonth() {
        return month;
    }

    public String getSecond() {
        return second;
    }

    public String getYear() {
        return year;
    }
    public int getReturn_text_tpye() {
        return return_text_tpye;
    }
    public List<Integer> getGround_end() {
        return ground_end;
    }

    public List<Integer> getGround_start() {
        return ground_start;
    }
    public List<Integer> getSize_end(){
        return size_end;
    }
    public List<Integer> getSize_start(){
        return size_start;
    }
    public List<Integer> getRetun_span_size(){return retun_span_size;}
}
