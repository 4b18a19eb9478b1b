/*
 * Immutable holder for one imported sheet row. The constructor sets all twelve fields, there are
 * no setters, and each getter returns its field as stored.
 */
package com.example.bluetooth_test;

/**
 * One row of the imported sheet: the row number, ten cells and the flag ("1" once the row is sent).
 */
public class excel_Item {
    /**
     * The row number is kept as text, not as an int.
     */
    private String line;
    /**
     * text1 to text10 are the row's cells in column order.
     */
    private String text1;
    private String text2;
    private String text3;
    private String text4;
    private String text5;
    private String text6;
    private String text7;
    private String text8;
    private String text9;
    private String text10;
    private String flag;

    /**
     * Arguments are positional: line, then the ten cells in order, then flag. Swapping two of them
     * silently moves a value to another cell, since all are Strings.
     */
    public excel_Item(String line, String text1, String text2, String text3, String text4, String text5,
                      String text6, String text7, String text8, String text9, String text10, String flag) {
        this.line = line;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
        this.text8 = text8;
        this.text9 = text9;
        this.text10 = text10;
        this.flag = flag;
    }

    public String getLine() {
        return line;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getText3() {
        return text3;
    }

    public String getText4() {
        return text4;
    }

    public String getText5() {
        return text5;
    }

    public String getText6() {
        return text6;
    }

    public String getText7() {
        return text7;
    }

    public String getText8() {
        return text8;
    }

    public String getText9() {
        return text9;
    }

    public String getText10() {
        return text10;
    }

    public String getFlag() {
        return flag;
    }
}
