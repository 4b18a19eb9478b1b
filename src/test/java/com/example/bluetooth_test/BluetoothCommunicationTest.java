/*
 * Drives BluetoothCommunicationActivity under Robolectric against one paired device with a shadow
 * RFCOMM socket. Bytes the app sends are read from the socket's output sink, and bytes the device
 * sends are written into its input feeder. connect() goes through the options menu and a picker
 * result delivered by hand, then waits until the status label turns green. scan() runs the scanner
 * screen and relays its result. Because the activity works on background threads, most waits retry
 * up to 50 times at 100 ms while idling the main looper.
 */
package com.example.bluetooth_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/** Connect/disconnect, send, receive and scan on the Bluetooth terminal. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothCommunicationTest {

    /**
     * Used both for the bonded device and in the picker result, so the activity connects to the
     * device whose socket the test holds.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private ActivityController<BluetoothCommunicationActivity> controller;
    private BluetoothCommunicationActivity activity;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws Exception {
        // Granted before the activity exists, so its connect path does not stop at the permission
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("EBS250");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Robolectric hands this one socket to every createRfcommSocketToServiceRecord call.
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // setup() runs create, start and resume, so the views and the options menu are ready.
        controller = Robolectric.buildActivity(BluetoothCommunicationActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // receiveThreadEndsWhenDestroyedWithoutHome destroys the activity itself, and a second
        // destroy would fail.
        if (activity.isDestroyed()) {
            return;
        }
        // The home item stops the receive thread, as the user leaves the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        controller.pause().stop().destroy();
    }

    @Test
    public void connectSendReceiveAndDisconnect() throws Exception {
        EditText input = activity.findViewById(R.id.editText1);
        TextView label = activity.findViewById(R.id.bl_show);
        input.setText("A1");
        activity.findViewById(R.id.send1).performClick();
        // Sending with no link only raises this toast.
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());

        connect();
        // After connecting, bl_show holds the device name from the picker result.
        assertEquals("EBS250", label.getText().toString());

        activity.findViewById(R.id.send1).performClick();
        // Each send appends a carriage return, so "A1" arrives as three bytes.
        assertEquals("A1\r", received(3));
        input.setText("B2");
        // The keyboard's send action sends just as the button does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("B2\r", received(3));
        input.setText("C3");
        // One key press, down then up, sends once: the next bytes are D4's.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("C3\r", received(3));
        input.setText("D4");
        // A typed newline also sends. It is removed from the field, which still reads "D4"
        // afterwards.
        input.append("\n");
        assertEquals("D4\r", received(3));
        assertEquals("D4", input.getText().toString());

        // "喷码OK" is eight bytes in UTF-8: two three-byte characters plus two ASCII ones. text4
        // must show it decoded back to the same text.
        shadowOf(socket).getInputStreamFeeder().write("喷码OK".getBytes(StandardCharsets.UTF_8));
        TextView shown = activity.findViewById(R.id.text4);
        // The receive thread hands its text to the main thread. The loop idles the looper until
        // text4 is filled or about five seconds pass.
        for (int i = 0; i < 50 && shown.getText().length() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("喷码OK", shown.getText().toString());
        // Each send thread ends once it has written.
        for (int i = 0; i < 50 && loopingThreads() > 0; i++) {
            Thread.sleep(100);
        }
        // loopingThreads counts threads still inside a Looper with this activity's code on their
        // stack, so 0 means every send thread is gone.
        assertEquals(0, loopingThreads());

        // Another device's ACL disconnect leaves this link alone.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        ShadowLooper.idleMainLooper();
        // The label keeps the connected colour #14EB0D, so the link is still counted as up.
        assertEquals(Color.parseColor("#14EB0D"), label.getCurrentTextColor());
        input.setText("E5");
        activity.findViewById(R.id.send1).performClick();
        assertEquals("E5\r", received(3));

        // dev_cannel is the menu item that drops the link, and the label returns to its
        // unconnected text.
        menu(R.id.dev_cannel);
        assertEquals("设备未连接", label.getText().toString());
        // The earlier toast had the same text. Clearing it proves the next assertion sees a toast
        // raised by this click.
        ShadowToast.reset();
        activity.findViewById(R.id.send1).performClick();
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());

        // Receiving resumes with the next connection.
        ShadowBluetoothDevice.reset();
        // After the reset, this call yields a new socket that the next connect() uses. Received
        // data then has to arrive through its fresh input feeder.
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
        connect();
        shadowOf(socket).getInputStreamFeeder().write("B7 READY".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 50 && !shown.getText().toString().equals("B7 READY"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("B7 READY", shown.getText().toString());
    }

    @Test
    public void scannedCodeIsCutOrSent() throws Exception {
        // With the cut spinner at its default, the scanned code goes into editText1 unchanged.
        assertEquals("ABCDEFG", scan("ABCDEFG"));

        ((Spinner) activity.findViewById(R.id.SP2)).setSelection(0); // 启用切取
        ShadowLooper.idleMainLooper();
        EditText from = activity.findViewById(R.id.qsp1);
        EditText to = activity.findViewById(R.id.qsp2);
        EditText input = activity.findViewById(R.id.editText1);
        // Emptied so the later check can show that a refused cut writes nothing.
        input.setText("");
        scan("ABCDEFG");
        // Errors come one at a time, in this order: an empty start, then an empty end, then a
        // range error.
        assertEquals("起始位置不能为空", from.getError().toString());
        from.setText("2");
        scan("ABCDEFG");
        assertEquals("结束位置不能为空", to.getError().toString());
        to.setText("8");
        scan("ABCDEFG");
        // An end of 8 is past the seven-character code, so the cut is refused with an error on the
        // end field.
        assertEquals("切取位置设置错误", to.getError().toString());
        assertEquals("", input.getText().toString());
        // Clicking the start field clears its error.
        from.performClick();
        assertNull(from.getError());
        // The end may be the scan's length, so the cut keeps the last character.
        to.setText("7");
        // Start 2 and end 7 keep characters 2 to 6 of ABCDEFG, that is CDEFG.
        assertEquals("CDEFG", scan("ABCDEFG"));

        connect();
        ((Spinner) activity.findViewById(R.id.SP1)).setSelection(0); // 自动发送
        ShadowLooper.idleMainLooper();
        // The same cut of XYZ1234 keeps Z1234. With automatic sending on, the result also goes to
        // the device.
        assertEquals("Z1234", scan("XYZ1234"));
        // Five characters plus the carriage return make six bytes.
        assertEquals("Z1234\r", received(6));
    }

    @Test
    public void failedConnectIsReportedAndLeavesNoLink() throws Exception {
        // The device is out of range. The shadow socket's connect throws once the socket is closed.
        shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout"));
        // Closing the socket makes the shadow's connect throw the exception set above.
        socket.close();
        pick();
        // The connect runs off the main thread, so the toast is awaited by polling.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("蓝牙连接失败", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.send1).performClick();
        // After the failed attempt, sending still reports no link.
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiveThreadEndsWhenDestroyedWithoutHome() throws Exception {
        connect();
        // System back or rotation destroys the screen without the home item.
        controller.pause().stop().destroy();
        // Waits up to five seconds. The thread must end from the destroy alone.
        activity.myThread_getdata.join(5000);
        assertFalse(activity.myThread_getdata.isAlive());
    }

    /** Picks the paired device through the menu and the picker, and waits for the link. */
    private void connect() throws Exception {
        pick();
        TextView label = activity.findViewById(R.id.bl_show);
        // The green #14EB0D on bl_show is the only sign of a finished link that the test reads.
        for (int i = 0; i < 50 && label.getCurrentTextColor() != Color.parseColor("#14EB0D"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Color.parseColor("#14EB0D"), label.getCurrentTextColor());
    }

    /** Picks the paired device through the menu and the picker. */
    private void pick() {
        menu(R.id.dev_conect);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The activity starts the picker with request code 105. The test skips the picker and
        // delivers its result directly, in the same "address,name" form BluetoothActivity returns.
        assertEquals(105, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("mBluetooth", MAC + ",EBS250"));
    }

    /** Taps an item of the options menu that the activity inflated. */
    private void menu(int id) {
        // Dispatches the item through the window's options panel, so the activity's
        // onOptionsItemSelected handles it as a real tap.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }

    /** Scans the code through the CaptureActivity stand-in and returns what editText1 then holds. */
    private String scan(String code) {
        activity.findViewById(R.id.SC1).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Builds the scanner screen with the very intent SC1 started, then fills its code field
        // and presses scan, so its result carries that code.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        capture.code.setText(code);
        capture.scan.performClick();
        // Forwards the scanner's result code and intent to the activity, as if the scanner had
        // returned.
        shadowOf(activity).receiveResult(started.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        return ((EditText) activity.findViewById(R.id.editText1)).getText().toString();
    }

    /** Live threads that run the activity's code inside a Looper. */
    private static long loopingThreads() {
        // Walks every live thread's stack and counts only those that are inside android.os.Looper
        // and also run a method of the activity or of one of its inner classes, matched by name
        // prefix.
        return Thread.getAllStackTraces().values().stream()
                .filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().equals("android.os.Looper"))
                        && Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(BluetoothCommunicationActivity.class.getName())))
                .count();
    }

    /** The next n bytes the app wrote to the device, waiting up to five seconds. */
    private String received(int n) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Waits up to five seconds for n bytes, then reads exactly n, so later calls see only
        // later bytes.
        for (int i = 0; i < 50 && sink.available() < n; i++) {
            Thread.sleep(100);
        }
        byte[] bytes = new byte[n];
        assertEquals(n, sink.read(bytes, 0, n));
        // Decoded as UTF-8, which matches the ASCII text plus carriage return the app sends here.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
