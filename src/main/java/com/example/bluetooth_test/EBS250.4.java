package com.example.bluetooth_test;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Editor screen that holds the Bluetooth socket and a text field whose spans carry per-segment
 * print data. Saved files and parameters are loaded into it.
 */
public class EBS250 extends AppCompatActivity {
    private EditText text_input;
    public Parameter parameter;
    private String MAC = null;
    private String bluetooth_name = null;

    private BluetoothAdapter mbluetooth_adapter;
    public BluetoothSocket mSocket;
    private boolean flg;

    //用于获取点击的span功能;

    final span_check for_span_check = new span_check();

    private TextWatcher textWatcher;

    /**
     * Default size for new text spans. It is replaced by the enclosing span's size when a picture
     * splits a span.
     */
    public int font_size = 70;

    private TextView show_1;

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
                            // image span, so the picture takes exactly one character. Flag 33
                            // equals Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                            text_image_editable.insert(cursorposition, "*");
                            Custom_Adiusize_span test = new Custom_Adiusize_span(20, true);
                            test.setText_type(8);
                            test.setImage_data(image.getImage_data());
                            text_image_editable.setSpan(test, cursorposition, cursorposition + 1, 33);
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
                                text_image_editable.setSpan(test_first, for_span_check.getSpan_start(), cursorposition, 33);
                                Custom_Adiusize_span test_secend = new Custom_Adiusize_span(font_size, true);//建立
                                test_secend.setText_type(0);
                                text_image_editable.setSpan(test_secend, cursorposition + 1, for_span_check.getSpan_end() + 1, 33);

                                Custom_Adiusize_span test = new Custom_Adiusize_span(20, true);
                                test.setText_type(0);
                                test.setImage_data(image.getImage_data());
                                text_image_editable.setSpan(test, cursorposition, cursorposition + 1, 33);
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
                            text_show.setSpan(test_first, back_text_poz_1, back_text_poz_2, 33);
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

                            text_show.setSpan(date_span, date_page_1, date_page_2, 33);
                            text_show.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.date)), date_page_1, date_page_2, 33);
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

                            text_show.setSpan(time_span, time_page_1, time_page_2, 33);
                            text_show.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Time)), time_page_1, time_page_2, 33);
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

                            text_show.setSpan(Up_span, Up_page_1, Up_page_2, 33);
                            text_show.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.up)), Up_page_1, Up_page_2, 33);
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

                            text_show.setSpan(Down_span, Down_page_1, Down_page_2, 33);
                            text_show.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.down)), Down_page_1, Down_page_2, 33);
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

                            text_show.setSpan(port_span, port_page_1, port_page_2, 33);
                            text_show.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comport)), port_page_1, port_page_2, 33);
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
                            text_show.setSpan(Tow_span, Tow_page_1, Tow_page_2, 33);
                            //设置线宽
                            int bar_page_2 = (int) (getResources().getDisplayMetrics().density * 40 + 0.5f);
                            if (Tow_page_5.equals("tow_line_start")) {
                                Drawable drawable_first = getResources().getDrawable(R.mipmap.icon_line2_start);
                                drawable_first.setBounds(0, 0, bar_page_2 / 15, bar_page_2);
                                ImageSpan resizedSpan_left = new ImageSpan(drawable_first, ImageSpan.ALIGN_CENTER);
                                text_show.setSpan(resizedSpan_left, Tow_page_1, Tow_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (Tow_page_5.equals("tow_line_mid")) {
                                Drawable drawable_first = getResources().getDrawable(R.mipmap.icon_line2_mid);
                                drawable_first.setBounds(0, 0, bar_page_2 / 15, bar_page_2);
                                ImageSpan resizedSpan_left = new ImageSpan(drawable_first, ImageSpan.ALIGN_CENTER);
                                text_show.setSpan(resizedSpan_left, Tow_page_1, Tow_page_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (Tow_page_5.equals("tow_line_end")) {
                                Drawable drawable_first = getResources().getDrawable(R.mipmap.icon_line2_end);
                                drawable_first.setBounds(0, 0, bar_page_2 / 15, bar_page_2);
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


                            Custom_Adiusize_span Shp_span = new Custom_Adiusize_span(10, true);
                            Shp_span.setText_type(7);
                            Shp_span.setImage_data("F3");

                            text_show.setSpan(Shp_span, Shp_page_1, Shp_page_2, 33);
                            // Density rounded to whole pixels: 2.625 gives 3.
                            int Multiplier = (int) (getResources().getDisplayMetrics().density * 1 + 0.5f);
                            Drawable drawable_first = getResources().getDrawable(R.mipmap.line_divider1_18x18);
                            Bitmap bm = ((BitmapDrawable) drawable_first).getBitmap();

                            Image lamp_shp = new Image();
                            bm = lamp_shp.scale(bm, 1, Multiplier);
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
                            Custom_Adiusize_span Image_span = new Custom_Adiusize_span(20, true);
                            Image_span.setText_type(8);
                            Image_span.setImage_data(Image_page_3);
                            text_show.setSpan(Image_span, Image_page_1, Image_page_2, 33);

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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
