package com.example.bluetooth_test;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.poi.util.HexDump;

public class EBS250 extends AppCompatActivity {
    private BluetoothAdapter mbluetooth_adapter;
    Runnable runnable;
    private TextView show_1;
    private final Handler handler;

    public BluetoothSocket mSocket;

    /**
     * This is the standard Serial Port Profile UUID for RFCOMM serial links.
     */
    UUID uuid=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private OutputStream os;
    byte[] b12A=null;
    byte[] b12B=null;
    private String MAC=null;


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

                            if (mSocket!=null)
                            {
                                show_1.setTextColor(Color.parseColor("#14EB0D"));
                            }
                            else
                            {
                                show_1.setTextColor(Color.parseColor("#EB0D0D"));
                            }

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

                        if (mSocket!=null)
                        {
                            show_1.setTextColor(Color.parseColor("#14EB0D"));
                        }
                        else
                        {
                            show_1.setTextColor(Color.parseColor("#EB0D0D"));
                        }

                    }
                }
                catch (IOException e)
                {
                }
                catch (InterruptedException e) {}
            }
        }).start();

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
                            // Looper.loop then keeps the thread running so the Toast can be
                            // processed.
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
            String str2=String.valueOf(text_word);
            byte[] gb2312;
            // Only characters above 0x7F reach this point. Both GB2312 bytes are read, and each is
            // masked to 0..255 because Java bytes are signed.
            gb2312=str2.getBytes("gb2312");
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
            if(Font_Size==95)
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
            else if(Font_Size==121)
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
            if(Font_Size==95)
            {
                // ASCII characters do not use the table. The code is the offset from space, in
                // hex, after a marker, so 'A' (0x41) becomes "F721".
                ret.append("F7"+Integer.toHexString(text_word-0x20));
            }
            if(Font_Size==121)
            {
                ret.append("F9"+Integer.toHexString(text_word-0x20));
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


}
