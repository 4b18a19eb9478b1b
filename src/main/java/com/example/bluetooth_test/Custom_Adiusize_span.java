/*
 * A text size span that also carries plain values for other code: a type, a mode string, a time,
 * counters, a date value and image data. Each value is stored exactly as set and returned
 * unchanged, with no checks or defaults beyond Java's zero and null.
 */
package com.example.bluetooth_test;

import android.text.style.AbsoluteSizeSpan;

public class Custom_Adiusize_span extends AbsoluteSizeSpan {
    private int tow_line;
    private int text_type;
    private String comport_mode_value;
    private int comport_time_value;
    private int counter_value;
    private int counter_save;
    private int date_value;
    private String Image_data;


    /**
     * Only size reaches AbsoluteSizeSpan(int), which reads it as pixels; the dip flag is not
     * passed on.
     */
    public Custom_Adiusize_span(int size, boolean dip) {
        super(size);
    }

    /**
     * Stored as given; no range of values is checked here.
     */
    public void setText_type(int m)
    {
        text_type=m;
    }
    public int getText_type()
    {
        return text_type;
    }

    public void setComport_mode_value(String comport_mode_value) {
        this.comport_mode_value = comport_mode_value;
   }

    public void setComport_time_value(int comport_time_value) {
        this.comport_time_value = comport_time_value;
    }

    public void setCounter_save(int counter_save) {
        this.counter_save = counter_save;
    }

    public void setDate_value(int date_value) {
        this.date_value = date_value;
    }

    public void setCounter_value(int counter_value) {
        this.counter_value = counter_value;
    }

    /**
     * Image data is kept as a String and returned exactly as set.
     */
    public void setImage_data(String m) {
        Image_data = m;
    }

    public int getComport_time_value() {
        return comport_time_value;
    }

    public int getCounter_save() {
        return counter_save;
    }

    public int getDate_value() {
        return date_value;
    }

    public int getCounter_value() {
        return counter_value;
    }

    public String getComport_mode_value() {
        return comport_mode_value;
    }

    public String getImage_data() {
        return Image_data;
    }
}
