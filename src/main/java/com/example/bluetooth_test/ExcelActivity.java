/*
 * Loads the first sheet of a user-picked .xls file into rows of up to ten cell texts, shows them
 * in a list, and sends a tapped row's text over a Bluetooth RFCOMM socket. The file picker
 * (request 100) leads to readExcel, which fills iteam1; the search box copies matching rows into
 * iteam2 and puts adapter2 on the same ListView, and the click, send and highlight-reset steps
 * check whether iteam2 is empty to decide which list they work on. The device picker (request 106)
 * supplies the MAC that connect uses to open mSocket on a worker thread; BluetoothWrite writes to
 * that socket, and the broadcast receiver and the disconnect menu item clear it. After a
 * successful send the row is replaced by a copy marked "1", and a short Handler round trip clears
 * the brief click highlight.
 */
package com.example.bluetooth_test;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Fields here are shared between the UI thread and the worker threads started by connect and
 * BluetoothWrite; list contents and views are changed only on the UI thread, while mSocket and os
 * are also assigned from worker threads.
 */
public class ExcelActivity extends AppCompatActivity {

    private EditText EX_show1;
    private TextView EX_show;
    private BluetoothAdapter mbluetooth_adapter;
    private ListView listView2;
    /**
     * Every row read from the file, in sheet order; the search results in iteam2 hold these same
     * objects rather than copies.
     */
    private List<excel_Item> iteam1 = new ArrayList<excel_Item>();
    /**
     * Rows whose first text contains the current search text; when non-empty it takes priority
     * over iteam1 for clicks, sends and the highlight reset.
     */
    private List<excel_Item> iteam2 = new ArrayList<excel_Item>();
    /**
     * Scratch buffer for one row's cell texts in readExcel; it is padded to ten entries and
     * cleared after each row.
     */
    private List<String> list = new ArrayList<>();
    /**
     * adapter1 is built once in onCreate for iteam1; adapter2 is rebuilt on every search text
     * change, so it stays null until the search box is first edited.
     */
    private ExcelAdapter adapter1,adapter2;
    /**
     * bluetooth_name holds the picker result in the form "MAC,name"; MAC is the part before the
     * first comma and is read by connect.
     */
    private String bluetooth_name,MAC;
    /**
     * Assigned in connect before the blocking connect() call returns, so it is already non-null
     * while the link is still being made; BluetoothWrite treats non-null as connected. It goes
     * back to null on connect failure, on the disconnect menu item and on an ACL disconnect
     * broadcast.
     */
    private BluetoothSocket mSocket;
    /**
     * Reassigned from mSocket on every send and used only inside BluetoothWrite's worker thread.
     */
    private OutputStream os;
    private Button EX_bnt;
    private Spinner excel_spinner2;
    /**
     * Created with the activity on the UI thread, so it posts to the main looper; used only for
     * the 5 ms highlight-reset runnable.
     */
    private final Handler handler = new Handler();
    /**
     * Receives message 1 or 2 from runnable and clears the highlight on adapter1 or adapter2
     * respectively.
     */
    private final Handler handler1 = new MyHandler1(this);
    /**
     * false sends a row as all ten texts joined with nothing between them; true sends only the
     * non-empty texts, each followed by the separator typed in EX_show1. Set by the spinner
     * listener.
     */
    private boolean part = false;
    /**
     * Holds the activity through a WeakReference so queued messages do not keep it reachable; what
     * 1 targets adapter1 and what 2 targets adapter2.
     */
    private static class MyHandler1 extends Handler {//内部类
        private final WeakReference<ExcelActivity> mTarget1;

        private MyHandler1(ExcelActivity activity) {
            mTarget1 = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ExcelActivity activity = mTarget1.get();
            // setThisPosition(-1) removes the row highlight set by the click, and removeCallbacks
            // drops any copy of the reset runnable still queued, for example after rapid repeated
            // taps.
            if (msg.what == 1) {
                activity.adapter1.setThisPosition(-1);
                activity.handler.removeCallbacks(activity.runnable);
                activity.adapter1.notifyDataSetChanged();
            }
            else if (msg.what == 2) {
                activity.adapter2.setThisPosition(-1);
                activity.handler.removeCallbacks(activity.runnable);
                activity.adapter2.notifyDataSetChanged();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置页面的顶部标题
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("EXCEL蓝牙动态通讯");
        }
        //设置状态栏背景颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag gives dark status bar icons to suit the status bar colour
            // set below; the flag only exists from API 23.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消透明
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//取消透明
        getWindow().setStatusBarColor(getResources().getColor(R.color.hui));

        setContentView(R.layout.activity_excel);
        //动态权限申请
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Runtime permissions start at API 23, so the storage and camera request is only made
        // above LOLLIPOP_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(permissions, 1);
        }
        listView2 = findViewById(R.id.listview2);
        EX_show1 = findViewById(R.id.EX_show1);
        EX_bnt = findViewById(R.id.EX_bnt);
        EX_bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开文件管理器
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // The MIME type limits the picker to legacy Excel documents; onActivityResult
                // still rejects names that do not end in ".xls".
                intent.setType("application/vnd.ms-excel");  //设置类型为EXCEL类型的文件
                // Request code 100 is matched in onActivityResult, which passes the chosen uri to
                // readExcel.
                startActivityForResult(intent, 100);
            }
        });

        //实例化对象
        adapter1 = new ExcelAdapter(ExcelActivity.this, R.layout.excel_iteam, iteam1);
        // The list starts on adapter1; the search listener and readExcel change the attached
        // adapter later.
        listView2.setAdapter(adapter1);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Which list the tap refers to is decided by iteam2 being non-empty, not by which
                // adapter is attached; position indexes that same list.
                if(iteam2.size() >0)
                {
                    adapter2.setThisPosition(position);
                    adapter2.notifyDataSetChanged();
                    // The highlight is set and redrawn first; 5 ms later runnable sends a message
                    // that clears it, so the tapped row only flashes. The row's sent mark arrives
                    // later, from BluetoothWrite after the write succeeds.
                    handler.postDelayed(runnable, 5);//关键在这一行，
                    //单击获取发送数据并修改颜色
                    excel_Item item = iteam2.get(position);
                    //发送数据并修改数据颜色
                    if(!part) //全段数据
                    {
                        //获取数据
                        String msg = item.getText1()+item.getText2()+item.getText3()+item.getText4()+item.getText5()
                                +item.getText6()+item.getText7()+item.getText8()+item.getText9()+item.getText10()+"\r";
                        //重新组装
                        excel_Item item_new = new excel_Item(item.getLine(),item.getText1(),item.getText2(),item.getText3(),item.getText4(),item.getText5(),
                        item.getText6(),item.getText7(),item.getText8(),item.getText9(),item.getText10(),"1");
                        //蓝牙发送数据
                        BluetoothWrite(msg,item_new,false,position);
                    }
                    else //部分数据
                    {
                        // Part mode example: texts "A", "", "B" with the rest empty and separator
                        // "," give "A,B,\r"; empty texts add neither text nor separator, and the
                        // separator is re-read from EX_show1 for each field.
                        String msg = "";
                        if(item.getText1().length() >0) {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText1()+separator;
                        }
                        if(item.getText2().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText2()+separator;
                        }
                        if(item.getText3().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText3()+separator;
                        }
                        if(item.getText4().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText4()+separator;
                        }
                        if(item.getText5().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText5()+separator;
                        }
                        if(item.getText6().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText6()+separator;
                        }
                        if(item.getText7().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText7()+separator;
                        }
                        if(item.getText8().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText8()+separator;
                        }
                        if(item.getText9().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText9()+separator;
                        }
                        if(item.getText10().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText10()+separator;
                        }
                        // Every sent line ends with a carriage return in both modes; in part mode
                        // the separator after the last non-empty text is kept, so it sits just
                        // before "\r".
                        msg += "\r";
                        //重新组装
                        excel_Item item_new = new excel_Item(item.getLine(),item.getText1(),item.getText2(),item.getText3(),item.getText4(),item.getText5(),
                                item.getText6(),item.getText7(),item.getText8(),item.getText9(),item.getText10(),"1");
                        //蓝牙发送数据
                        BluetoothWrite(msg,item_new,false,position);
                    }
                }
                else
                {
                    //单击获取发送数据并修改颜色
                    adapter1.setThisPosition(position);
                    // Same highlight-and-send steps as the search branch, but on iteam1 and with
                    // F_L true, so BluetoothWrite replaces the entry in iteam1 directly.
                    adapter1.notifyDataSetChanged();
                    handler.postDelayed(runnable, 5);//关键在这一行，
                    // Full mode example: texts "A", "", "B" give "AB\r"; empty texts vanish and
                    // nothing marks where one field ends and the next begins.
                    excel_Item item = iteam1.get(position);
                    //发送数据并修改数据颜色
                    if(!part) //全段数据
                    {
                        //获取数据
                        String msg = item.getText1()+item.getText2()+item.getText3()+item.getText4()+item.getText5()
                                +item.getText6()+item.getText7()+item.getText8()+item.getText9()+item.getText10()+"\r";
                        //重新组装
                        excel_Item item_new = new excel_Item(item.getLine(),item.getText1(),item.getText2(),item.getText3(),item.getText4(),item.getText5(),
                                item.getText6(),item.getText7(),item.getText8(),item.getText9(),item.getText10(),"1");
                        //蓝牙发送数据
                        BluetoothWrite(msg,item_new,true,position);
                    }
                    else //部分数据
                    {
                        String msg = "";
                        if(item.getText1().length() >0) {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText1()+separator;
                        }
                        if(item.getText2().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText2()+separator;
                        }
                        if(item.getText3().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText3()+separator;
                        }
                        if(item.getText4().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText4()+separator;
                        }
                        if(item.getText5().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText5()+separator;
                        }
                        if(item.getText6().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText6()+separator;
                        }
                        if(item.getText7().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText7()+separator;
                        }
                        if(item.getText8().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText8()+separator;
                        }
                        if(item.getText9().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText9()+separator;
                        }
                        if(item.getText10().length() >0)
                        {
                            String separator = EX_show1.getText().toString();
                            msg += item.getText10()+separator;
                        }
                        msg += "\r";
                        //重新组装
                        excel_Item item_new = new excel_Item(item.getLine(),item.getText1(),item.getText2(),item.getText3(),item.getText4(),item.getText5(),
                                item.getText6(),item.getText7(),item.getText8(),item.getText9(),item.getText10(),"1");
                        //蓝牙发送数据
                        BluetoothWrite(msg,item_new,true,position);
                    }
                }
            }
        });
        listView2.setTextFilterEnabled(true);

        EX_show = findViewById(R.id.EX_show);
        excel_spinner2 = findViewById(R.id.excel_spinner2);
        //spinner绑定监听
        excel_spinner2.setSelection(0);
        EX_show1.setEnabled(false);
        excel_spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object selected = excel_spinner2.getItemAtPosition(position);
                // Only an entry equal to the string "单段数据" selects whole-row mode; any other entry
                // selects part mode and enables the separator box. The equals test works only
                // while the spinner's items are Strings.
                if(selected.equals("单段数据"))
                {
                    part = false;
                    EX_show1.setEnabled(false);
                }
                else {
                    part = true;
                    EX_show1.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        EX_show.setText("设备未连接");
        EX_show.setTextColor(Color.parseColor("#EB0D0D"));
        mbluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
        // The receiver is registered here and unregistered in onDestroy, so it is active for the
        // activity's whole lifetime.
        registerBoradcastReceiver2();

    }
    /**
     * Fixed service UUID passed to createRfcommSocketToServiceRecord; the remote device must offer
     * a service under this UUID for the connection to succeed.
     */
    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Connects on a new thread because BluetoothSocket.connect blocks; MAC must already be set
     * from the 106 result. The outcome is shown on the UI thread as EX_show's colour: green on
     * success, red plus a toast on IOException.
     */
    public void connect(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On API 31 and above BLUETOOTH_CONNECT must be granted at this moment;
                    // without it no socket is created and only a toast appears.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ActivityCompat.checkSelfPermission(ExcelActivity.this, Manifest.permission.BLUETOOTH_CONNECT) ==
                                PackageManager.PERMISSION_GRANTED) {
                            BluetoothDevice device = mbluetooth_adapter.getRemoteDevice(MAC);
                            mSocket = device.createRfcommSocketToServiceRecord(uuid);
                            mSocket.connect();
                            // The one-second pause comes after a successful connect, so the green
                            // colour appears about a second after the link is up.
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //连接成功
                                    if(mSocket != null)
                                    {
                                        //设置连接状态颜色
                                        EX_show.setTextColor(Color.parseColor("#14EB0D"));
                                    }
                                    else //连接失败
                                    {
                                        //设置连接状态颜色
                                        EX_show.setTextColor(Color.parseColor("#EB0D0D"));
                                    }
                                }
                            });
                        }
                        else
                        {
                            //弹出提示信息，请重新再试（Toast需在主线程显示）
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ExcelActivity.this,"蓝牙连接失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    else {
                        BluetoothDevice device = mbluetooth_adapter.getRemoteDevice(MAC);
                        mSocket = device.createRfcommSocketToServiceRecord(uuid);
                        mSocket.connect();
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //连接成功
                                if(mSocket != null)
                                {
                                    //设置连接状态颜色
                                    EX_show.setTextColor(Color.parseColor("#14EB0D"));
                                }
                                else //连接失败
                                {
                                    //设置连接状态颜色
                                    EX_show.setTextColor(Color.parseColor("#EB0D0D"));
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    //连接失败：关闭未连上的套接字并提示
                    try {
                        // The socket is closed before being dropped so a half-opened RFCOMM
                        // channel is released; a second IOException from close is ignored.
                        if (mSocket != null) mSocket.close();
                    } catch (IOException ignored) {
                    }
                    // Null here makes BluetoothWrite show "not connected" instead of writing to a
                    // failed socket.
                    mSocket = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EX_show.setTextColor(Color.parseColor("#EB0D0D"));
                            Toast.makeText(ExcelActivity.this,"蓝牙连接失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }
    //读取文件地址uri
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //请求excel文件信息
        if (requestCode == 100 && data != null) {
            String[] filePathColumn = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns._ID};
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String FileName = cursor.getString(cursor.getColumnIndexOrThrow(filePathColumn[0]));
                // The type is judged only by the display name's ending, which is case-sensitive:
                // "report.xlsx" and "report.XLS" are both refused with a toast.
                if (FileName.endsWith(".xls")) {
                    readExcel(data.getData());
                }
                else
                {
                    Toast.makeText(this,"请选择“.xls文件",Toast.LENGTH_SHORT).show();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Request 106 is the device picker started from the menu; its "mBluetooth" extra is
        // expected in the form "MAC,name".
        if(requestCode == 106 && data != null)
        {
            mbluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
            bluetooth_name = data.getStringExtra("mBluetooth");
            if (bluetooth_name.length() > 1) {
                // The split is at the first comma: a value "X,Dev" gives MAC "X" and shows "Dev",
                // and a name that itself contains commas is kept whole.
                int index=bluetooth_name.indexOf(",");
                MAC = bluetooth_name.substring(0,index);
                EX_show.setText(bluetooth_name.substring(index+1,bluetooth_name.length()));
                // On API 31 and above without BLUETOOTH_CONNECT the permission is requested under
                // code 1001 and no connection is attempted; this class does not retry, so the
                // device has to be picked again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) ==
                            PackageManager.PERMISSION_GRANTED) {
                        connect();
                    }
                    else
                    {
                        EX_show.setText("未获取到蓝牙权限，请重试");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1001);
                    }
                }
                else
                {
                    connect();
                }
            }
        }
    }

    /**
     * Replaces the list contents with the first sheet of the file at uri; each sheet row becomes
     * one excel_Item whose line is a 1-based count of the rows read and whose ten texts are the
     * row's string and numeric cells in order. Runs on the UI thread and reads the whole file
     * before the list refreshes.
     */
    public void readExcel(Uri uri) {
        //尝试第一次先清空，然后再读入相关数据
        iteam1.clear();
        // A new file replaces any search result: the full list goes back on the list view.
        iteam2.clear();
        // Putting adapter1 back drops the search results view; any text left in the search box is
        // not reapplied until it changes.
        listView2.setAdapter(adapter1);
        //导入POI中excel包获取表中数据
        NumberFormat nf = NumberFormat.getInstance();
        // Grouping off keeps numbers free of thousands separators, e.g. 1234567.0 becomes
        // "1234567" rather than "1,234,567"; the default format also drops a zero fraction and
        // rounds long ones, e.g. 1.23456 to "1.235", in the device locale's notation.
        nf.setGroupingUsed(false);
        int line = 0;//getSheetAt(0)表示要拿到第一页的数据,getSheetAt(1)表示拿第二页，因为我只有一页，所以是0

        try {
            Workbook wb = null;
            // WorkbookFactory.create picks the workbook type from the stream content; any read or
            // parse error goes to the catch below.
            wb = WorkbookFactory.create(this.getContentResolver().openInputStream(uri));
            // Only the first sheet is read; any other sheets are ignored.
            Sheet sheet = wb.getSheetAt(0);
            Iterator<Row> iterator = sheet.iterator();
            //遍历每一行的数据
            while (iterator.hasNext()) {
                excel_Item item;
                Row row = iterator.next();
                Iterator<Cell> cellIterator = row.iterator();
                // line counts rows as the iterator returns them, and the POI row iterator skips
                // rows that were never created, so a row's number here can be lower than its row
                // number in the sheet.
                line++;//行自增
                //遍历当前行的所有列数据
                while (cellIterator.hasNext()) {
                    String cell_text = null;
                    Cell cell = cellIterator.next();
                    // getCellTypeEnum gives POI's cell type as an enum; formula, boolean, blank
                    // and error cells all fall to default.
                    switch (cell.getCellTypeEnum()) {
                        case STRING:
                            //excel:String类型,java中读取的是String类型，直接得到
                            cell_text = cell.getStringCellValue();
                            break;
                        case NUMERIC:
                            //excel:数值类型,java中读取的是double类型，要转成String类型
                            cell_text = nf.format(cell.getNumericCellValue());
                            break;
                        // continue applies to the cell loop, so such a cell adds nothing and the
                        // later cells shift left: cells "A", TRUE, "B" give text1 "A" and text2
                        // "B".
                        default:
                            //其他类型的单元格跳过
                            continue;
                    }
                    //加入集合
                    list.add(cell_text);
                }
                int cnt1 = list.size();
                // Padding to ten makes get(0) to get(9) below always valid; a row with no string
                // or numeric cells becomes ten empty texts. A row with more than ten such cells
                // keeps only the first ten, because list is cleared after each row.
                if (cnt1 < 10) {
                    for (int i = 0; i < 10 - cnt1; i++)
                        list.add("");
                }
                // The last argument "0" marks a row not yet sent; BluetoothWrite swaps in a copy
                // that carries "1" instead.
                item = new excel_Item(String.valueOf(line), list.get(0), list.get(1), list.get(2), list.get(3),
                        list.get(4), list.get(5), list.get(6), list.get(7), list.get(8), list.get(9), "0");
                iteam1.add(item);
                list.clear();
            }
            // One refresh after the whole sheet has been read rather than one per row.
            adapter1.notifyDataSetChanged();
        } catch (Exception e) {
            // On failure iteam1 keeps whatever was read so far, possibly nothing since it was
            // cleared, and the list shows that.
            e.printStackTrace();
            adapter1.notifyDataSetChanged();
            Toast.makeText(this,"文件读取失败",Toast.LENGTH_SHORT).show();
        }
    }

    //动态创建菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view's listener filters on every keystroke; the submit callback returns
        // false, leaving submission to the SearchView's default handling.
        this.getMenuInflater().inflate(R.menu.layout_menu_excel, menu);
        MenuItem menuItem = menu.findItem(R.id.serch);    //找到ID
        SearchView searchView = (SearchView)menuItem.getActionView();  //返回显示该项的视图，这里获取了搜索视图
        searchView.setSubmitButtonEnabled(true); //显示提交按钮

        //设置监听，观察者模式
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Rebuilds iteam2 from iteam1 on every change by a case-sensitive substring match
                // on text1 only. An empty query matches every row because indexOf("") is 0, so
                // clearing the box shows all rows through adapter2.
                iteam2.clear();
                for(int i =0;i<iteam1.size();i++)
                {
                   if(iteam1.get(i).getText1().indexOf(newText) !=-1)
                   {
                        iteam2.add(iteam1.get(i));
                   }
                }
                //重新构建
                adapter2 = new ExcelAdapter(ExcelActivity.this, R.layout.excel_iteam, iteam2);
                // A fresh adapter2 replaces the old one each time, and the ListView switches to it
                // even when nothing matches, which leaves the list empty.
                listView2.setAdapter(adapter2);
                adapter2.notifyDataSetChanged();
                return false;
            }
        });
        return true;
    }

    // 菜单被选择时（弹出的内容）
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home closes the activity, dev_conect opens BluetoothActivity for request 106, and
        // dev_cannel closes the socket; true is returned for every item, unknown ones included.
        switch (item.getItemId()) {
            ///返回上一级
            case android.R.id.home:
                finish();
                break;
            case R.id.dev_conect:
                Intent blue = new Intent(ExcelActivity.this, BluetoothActivity.class);
                // The chosen device comes back through onActivityResult under request 106.
                startActivityForResult(blue, 106);
                break;
            case R.id.dev_cannel:
                //断开连接
                if(mSocket !=null) {
                    try {
                        // If close throws, mSocket and the status label stay unchanged and a toast
                        // asks the user to retry.
                        mSocket.close();
                        //显示未连接状态
                        EX_show.setText("设备未连接");
                        EX_show.setTextColor(Color.parseColor("#EB0D0D"));
                        mSocket = null;
                    } catch (IOException e) {
                        Toast.makeText(this,"蓝牙断开失败，请重试",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return true;
    }
    //辅助线程
    public void BluetoothWrite(final String data, final excel_Item item, final boolean F_L, final int position) {
        // Sends data as UTF-8 bytes on a new thread and, only after the write returns without an
        // IOException, replaces the row at position with item on the UI thread: in iteam1 when F_L
        // is true, otherwise in iteam2 and at the same object's index in iteam1. With no socket it
        // only shows a toast and the row keeps its old mark.
        if (mSocket!= null) {
            new Thread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    try {
                        // getOutputStream is called again on each send; the result is stored in
                        // the shared os field.
                        os = mSocket.getOutputStream();
                        if (os != null) {
                            // The write blocks only this worker thread; nothing is read back from
                            // the device.
                            os.write(data.getBytes("UTF-8"));
                            //列表只在主线程修改
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(F_L) //从第一列表来
                                    {
                                        // Remove then add at the same index replaces the row;
                                        // position must still be valid, so the list must not have
                                        // been reloaded between the tap and this callback.
                                        iteam1.remove(position);
                                        iteam1.add(position,item);
                                        adapter1.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        // The matching entry in iteam1 gets the new object too, so
                                        // the flag stays when iteam2 is rebuilt from iteam1.
                                        iteam1.set(iteam1.indexOf(iteam2.get(position)), item);
                                        // iteam1 is updated first because indexOf looks for the
                                        // object that iteam2 still holds at position, which stops
                                        // working once that entry is replaced here.
                                        iteam2.remove(position);
                                        iteam2.add(position,item);
                                        adapter2.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        //Toast需在主线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ExcelActivity.this, "发送信息失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
        else
        {
            // Checked before the thread starts, so a socket that is assigned but still connecting
            // passes this check.
            Toast.makeText(ExcelActivity.this, "蓝牙未连接", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reacts to ACL connect and disconnect broadcasts by updating EX_show; adapter state changes
     * are delivered too but match neither action and change nothing. On API 31 and above without
     * BLUETOOTH_CONNECT, any broadcast received replaces the label with a permission message.
     */
    private BroadcastReceiver stateChangeReceiver2 = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(ExcelActivity.this, Manifest.permission.BLUETOOTH_CONNECT) ==
                        PackageManager.PERMISSION_GRANTED) {
                    if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                        // ACL broadcasts arrive for any remote device, not only the one chosen
                        // here, and the label then shows that device's name.
                        BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        EX_show.setText(btDevice.getName());
                        EX_show.setTextColor(Color.parseColor("#14EB0D"));
                    }
                    //当设备蓝牙连接被切断
                    else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                        EX_show.setTextColor(Color.parseColor("#EB0D0D"));
                        // mSocket is dropped without being closed, so BluetoothWrite refuses to
                        // send until connect runs again; like the connect case, this fires for any
                        // device's disconnect.
                        mSocket = null;
                    }
                }
                else
                {
                    EX_show.setText("未获取到蓝牙权限，请设置蓝牙权限");
                    EX_show.setTextColor(Color.parseColor("#EB0D0D"));
                }
            }
            else
            {
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    EX_show.setText(btDevice.getName());
                    EX_show.setTextColor(Color.parseColor("#14EB0D"));
                }
                //当设备蓝牙连接被切断
                else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    EX_show.setTextColor(Color.parseColor("#EB0D0D"));
                    mSocket = null;
                }
            }
        }
    };
    /**
     * The same receiver is registered three times, one filter per action; a single
     * unregisterReceiver in onDestroy removes all three registrations.
     */
    private void registerBoradcastReceiver2() {
        //注册广播，监听蓝牙状态及连接状态
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter stateChangeFilter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter stateChangeFilter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(stateChangeReceiver2, stateChangeFilter);
        registerReceiver(stateChangeReceiver2, stateChangeFilter2);
        registerReceiver(stateChangeReceiver2, stateChangeFilter3);
    }
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(stateChangeReceiver2);
        super.onDestroy();
    }
    //通知handler恢复列表项的选中颜色
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Chooses the message with the same iteam2-emptiness test the click used, so the reset
            // reaches the adapter that was highlighted, provided the search results did not change
            // during the 5 ms delay.
            if(iteam2.size() >0)
            {
                handler1.sendEmptyMessage(2);
            }
            else
                handler1.sendEmptyMessage(1);
        }
    };

}
