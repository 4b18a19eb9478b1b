/*
 * Under Robolectric, these tests check ExcelActivity: a picked .xls fills a list of rows, the
 * search box filters them by the first column, and a tapped row is sent over a Bluetooth socket
 * and drawn in a flag colour. open feeds a content URI, a display-name cursor and workbook bytes
 * into the screen's activity result. connect and pick pair one device, answer BluetoothActivity's
 * result and return the socket the screen writes to. Sends and flags come later, so tests poll
 * with short sleeps and idle the main looper.
 */
package com.example.bluetooth_test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** Import an .xls, search and send a row on the Excel screen. */
@RunWith(RobolectricTestRunner.class)
public class ExcelActivityTest {

    /**
     * This is the address of the single bonded device. pick hands it back as "MAC,EBS250", and the
     * refused-connection test makes its socket fail.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private ActivityController<ExcelActivity> controller;
    private ExcelActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so the list and the options menu exist before each
        // test.
        controller = Robolectric.buildActivity(ExcelActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.listview2);
    }

    @After
    public void tearDown() {
        // The up item runs first, so the screen's own exit happens before the controller pauses,
        // stops and destroys it.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        controller.pause().stop().destroy();
    }

    @Test
    public void importListsTheRowsOfAnXlsOnly() throws Exception {
        open("表格.xls");
        assertEquals(3, list.getAdapter().getCount());
        // The row number comes first, then the cells. 12345.0 shows as 12345 with no decimal or
        // grouping, and the unused cells of the ten are empty.
        assertEquals("1|A100|12345|红|||||||", row(0));
        // The third row has only two cells, and 7.5 keeps its decimal.
        assertEquals("3|A300|7.5||||||||", row(2));

        // Clearing the toasts means the next check sees only the toast from the .xlsx pick.
        ShadowToast.reset();
        // The name's extension decides: the .xlsx is refused with a toast, and the three rows
        // already shown stay.
        open("表格.xlsx");
        assertEquals("请选择“.xls文件", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());

        // Bytes that are not a workbook give a failure toast and an empty list instead of the old
        // rows.
        open("坏.xls", "不是表格".getBytes(StandardCharsets.UTF_8));
        assertEquals("文件读取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
    }

    @Test
    public void searchNarrowsByTheFirstColumn() throws Exception {
        open("表格.xls");
        // menu runs the item through the window, and the first SearchView in the decor view is the
        // one that item brings up.
        menu(R.id.serch);
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        // Only B200 contains "B", and setQuery filters without a submit.
        search.setQuery("B", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2|B200|红||||||||", row(0));

        // A tap on the narrowed list sends and flags the row shown there.
        BluetoothSocket socket = connect();
        // Position 0 of the narrowed list is B200, so the bytes sent prove the tap uses the
        // filtered row and not A100, which is at position 0 of the full list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The length is counted in UTF-8 bytes, since 红 takes three. A whole row goes out as its
        // cells joined with nothing between them and ended by \r.
        assertEquals("B200红\r", received(socket, "B200红\r".getBytes(StandardCharsets.UTF_8).length));
        // The flag colour arrives later through the main looper, so the test polls for up to about
        // two seconds.
        for (int i = 0; i < 20 && !flagged(0); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(true, flagged(0));

        // "00" appears in all three first cells, so every row shows again.
        search.setQuery("00", false);
        assertEquals(3, list.getAdapter().getCount());

        // A file opened after a search is shown whole.
        search.setQuery("B", false);
        // Opening the file while "B" is still in the box shows all three rows, starting with A100.
        open("表格.xls");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1|A100|12345|红|||||||", row(0));
    }

    @Test
    public void tappedRowIsSentWholeOrInPartsAndFlagged() throws Exception {
        open("表格.xls");
        // This records true if any list change notice arrives off the main thread. compareAndSet
        // from false keeps the first true that is seen.
        AtomicBoolean offUiThread = new AtomicBoolean();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { offUiThread.compareAndSet(false, !Looper.getMainLooper().isCurrentThread()); }
        });
        // There is no socket yet, so the tap shows a toast and sends nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());

        BluetoothSocket socket = connect();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The row goes out whole, in the same form as in the search test: the cells of row 0
        // joined, then \r.
        assertEquals("A10012345红\r", received(socket, "A10012345红\r".getBytes(StandardCharsets.UTF_8).length));

        ((Spinner) activity.findViewById(R.id.excel_spinner2)).setSelection(1); // 分段数据
        // Idling lets the spinner's selection callback run before the separator is typed and the
        // row is tapped.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.EX_show1)).setText(",");
        // In segmented mode each cell of row 2 is followed by the separator from EX_show1, then
        // \r: "A300,7.5,\r" is ten ASCII bytes.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("A300,7.5,\r", received(socket, 10));
        for (int i = 0; i < 20 && !flagged(2); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Rows 0 and 2 were tapped while connected and are flagged. Row 1 was never tapped.
        assertEquals(true, flagged(0));
        assertEquals(false, flagged(1));
        assertEquals(true, flagged(2));
        // false means every change notice came on the main thread.
        assertEquals(false, offUiThread.get());
    }

    @Test
    public void refusedConnectionIsToldAndNotUsed() throws Exception {
        open("表格.xls");
        // This is the same device that pick will return later.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // connect() then throws, as when refused
        pick();
        // The failure toast comes only after the connection attempt, so the test waits up to about
        // three seconds for any toast.
        for (int i = 0; i < 30 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("蓝牙连接失败", ShadowToast.getTextOfLatestToast());
        // After a refused connection the screen still counts as unconnected and sends nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyedScreenLeavesNoReceiver() {
        Intent acl = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // This counts the app's receivers for the ACL disconnect broadcast. The setUp screen stays
        // alive and is counted both times, so an equal count afterwards means the second screen
        // removed what it registered.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(acl).size();
        Robolectric.buildActivity(ExcelActivity.class).setup().pause().stop().destroy();
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(acl).size());
    }

    /** Picks a document named name through EX_bnt; the provider serves the test's .xls. */
    private void open(String name) throws Exception {
        open(name, xls());
    }

    private void open(String name, byte[] content) throws Exception {
        // EX_bnt must start the system document picker for .xls files, which the next two lines
        // check on the intent.
        activity.findViewById(R.id.EX_bnt).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertEquals("application/vnd.ms-excel", started.intent.getType());
        // The URI's last segment is the name. The cursor below returns that name for any column,
        // so the display-name lookup sees it.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + name);
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return name; }
            @Override public void close() { }
        });
        // This registers the bytes that opening the URI's input stream returns.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // The pick is delivered as if the user chose the document. The asserts that follow each
        // open show the screen has handled the file by the time this returns.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Three rows: text and a number that must show without grouping, a short row, a decimal. */
    private static byte[] xls() throws Exception {
        // HSSF writes the binary .xls format that the picker is asked for.
        HSSFWorkbook book = new HSSFWorkbook();
        Sheet sheet = book.createSheet();
        Object[][] rows = {{"A100", 12345.0, "红"}, {"B200", "红"}, {"A300", 7.5}};
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                // Strings become text cells and doubles become numeric cells, so 12345 and 7.5 are
                // stored as numbers.
                if (rows[r][c] instanceof String) {
                    row.createCell(c).setCellValue((String) rows[r][c]);
                } else {
                    row.createCell(c).setCellValue((Double) rows[r][c]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }

    /** The line number and the ten cells the list shows for a row, joined by "|". */
    private String row(int position) {
        // getView with no recycled view builds the row fresh from the adapter's current data.
        View view = list.getAdapter().getView(position, null, list);
        // There are eleven ids: the row number, then the ten cells.
        int[] ids = {R.id.text_lin, R.id.text_lin1, R.id.text_lin2, R.id.text_lin3, R.id.text_lin4, R.id.text_lin5,
                R.id.text_lin6, R.id.text_lin7, R.id.text_lin8, R.id.text_lin9, R.id.text_lin10};
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // "|" goes only between values, so empty cells show as bars in a row.
            text.append(text.length() > 0 ? "|" : "").append(((TextView) view.findViewById(id)).getText());
        }
        return text.toString();
    }

    /** Whether the list draws the row in the flag colour. */
    private boolean flagged(int position) {
        View view = list.getAdapter().getView(position, null, list);
        android.graphics.drawable.ColorDrawable background =
                (android.graphics.drawable.ColorDrawable) view.findViewById(R.id.text_lin1).getBackground();
        // The test compares the exact flag colour, alpha included.
        return background.getColor() == Color.parseColor("#57FFEB3B");
    }

    /** Connects to the paired device; the label turns green on the UI thread, not the connecting one. */
    private BluetoothSocket connect() throws Exception {
        BluetoothSocket socket = pick();
        TextView label = activity.findViewById(R.id.EX_show);
        // The test waits up to about five seconds while the main looper has nothing queued and the
        // label is not yet green, that is, until the connection work posts something.
        for (int i = 0; i < 50 && shadowOf(Looper.getMainLooper()).isIdle()
                && label.getCurrentTextColor() != Color.parseColor("#14EB0D"); i++) {
            Thread.sleep(100);
        }
        // The label is still red before the looper runs, so the green did not come straight from
        // the connecting thread.
        assertEquals(Color.parseColor("#EB0D0D"), label.getCurrentTextColor());
        // Running the posted work sets the device name and turns the label green.
        ShadowLooper.idleMainLooper();
        assertEquals("EBS250", label.getText().toString());
        assertEquals(Color.parseColor("#14EB0D"), label.getCurrentTextColor());
        return socket;
    }

    /** Picks the paired device through the menu and the picker (106). */
    private BluetoothSocket pick() throws Exception {
        // The test grants BLUETOOTH_CONNECT, then makes MAC the only bonded device, named EBS250.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("EBS250");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        menu(R.id.dev_conect);
        // The menu item must start BluetoothActivity for a result with request code 106.
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(106, picker.requestCode);
        // The picker's reply carries the address and the name, joined by a comma, in "mBluetooth".
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("mBluetooth", MAC + ",EBS250"));
        ShadowLooper.idleMainLooper();
        // The tests read this socket's output sink, so sends are seen only if the screen writes to
        // this same socket object.
        return device.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private void menu(int id) {
        // This runs the options item handler for id without showing the menu.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }

    /**
     * A depth-first search of the view tree that returns the first view of the given type, or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String received(BluetoothSocket socket, int n) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // The helper waits up to about five seconds for n bytes, then requires one read to return
        // exactly n of them.
        for (int i = 0; i < 50 && sink.available() < n; i++) {
            Thread.sleep(100);
        }
        byte[] bytes = new byte[n];
        assertEquals(n, sink.read(bytes, 0, n));
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
