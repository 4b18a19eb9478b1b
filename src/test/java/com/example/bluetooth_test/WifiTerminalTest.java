package com.example.bluetooth_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The Wi-Fi printer terminal, with the printer played by a socket on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WifiTerminalTest {

    /**
     * Kept so that tests and tearDown can drive the lifecycle past setup.
     */
    private ActivityController<EBS_260_WIFI> controller;
    private EBS_260_WIFI activity;
    /**
     * Set only by connectToPrinter, so it stays null in tests that never call it.
     */
    private ServerSocket printer;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(EBS_260_WIFI.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws IOException {
        // leavingClosesTheLinkAndEndsTheThreads has already destroyed the activity, so tearDown
        // skips it then.
        if (!activity.isDestroyed()) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
            controller.pause().stop().destroy();
        }
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void connectSendReceiveAndDisconnect() throws Exception {
        Socket link = connectToPrinter();
        Button connect = activity.findViewById(R.id.Wifi_connet);
        // The connect button stays disabled while a link is open.
        assertFalse(connect.isEnabled());

        EditText input = activity.findViewById(R.id.Wifi_editText);
        input.setText("");
        activity.findViewById(R.id.Wifi_send).performClick();
        assertEquals("发送数据为空", input.getError().toString());
        input.setText("HELLO");
        activity.findViewById(R.id.Wifi_send).performClick();
        // Without a timeout, a missing write would block the read forever instead of failing the
        // test.
        link.setSoTimeout(5000);
        InputStream in = link.getInputStream();
        byte[] bytes = new byte[6];
        // One read may return fewer bytes than asked, so the loop gathers all six: the five sent
        // characters plus the '\r' the app appends.
        for (int n = 0; n < 6; ) {
            n += in.read(bytes, n, 6 - n);
        }
        assertEquals("HELLO\r", new String(bytes, StandardCharsets.UTF_8));

        // The app's reader thread shows each reply behind a timestamp of the form yyyy/MM/dd
        // HH:mm:ss and three spaces, ending in "\r\n", which the regex below checks.
        link.getOutputStream().write("喷印完成".getBytes(StandardCharsets.UTF_8));
        TextView shown = activity.findViewById(R.id.Wifi_text);
        waitFor(() -> shown.getText().length() > 0);
        assertTrue(shown.getText().toString(),
                shown.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d   喷印完成\r\n"));

        activity.findViewById(R.id.Wifi_cancel).performClick();
        // Runs the UI updates that cancel posts, before the button and the address fields are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("连接喷码机", connect.getText().toString());
        assertTrue(connect.isEnabled());
        assertTrue(activity.findViewById(R.id.Wifi_ip1).isEnabled());
        link.close();

        // After a disconnect, send says so; a new connect sends again.
        activity.findViewById(R.id.Wifi_send).performClick();
        assertEquals("喷码机未连接", ShadowToast.getTextOfLatestToast());
        // The address fields and spinner still hold the loopback address and port, and the
        // listener is still open, so the same listener accepts the new link.
        connect.performClick();
        link = printer.accept();
        waitFor(() -> "已连接设备".equals(connect.getText().toString()));
        activity.findViewById(R.id.Wifi_send).performClick();
        link.setSoTimeout(5000);
        in = link.getInputStream();
        for (int n = 0; n < 6; ) {
            n += in.read(bytes, n, 6 - n);
        }
        assertEquals("HELLO\r", new String(bytes, StandardCharsets.UTF_8));
        link.close();
    }

    @Test
    public void leavingClosesTheLinkAndEndsTheThreads() throws Exception {
        Socket link = connectToPrinter();

        // Destroying the activity must close its socket, so the printer's end reads end of stream
        // (-1).
        controller.pause().stop().destroy();
        link.setSoTimeout(5000);
        assertEquals(-1, link.getInputStream().read());
        link.close();
        // Connect and reader code runs in nested or anonymous classes of the activity, so it is
        // counted through their stack frames.
        waitFor(() -> terminalThreads() == 0);
        assertEquals(0, terminalThreads());
    }

    @Test
    public void connectToAPortNobodyListensOnFails() throws Exception {
        // Binding and then closing yields a port from the list that nobody listens on.
        ServerSocket free = listen();
        int port = free.getLocalPort();
        free.close();
        typeAddressAndPort(port);
        activity.findViewById(R.id.Wifi_connet).performClick();
        waitFor(() -> "喷码机连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("喷码机连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals("连接喷码机", ((Button) activity.findViewById(R.id.Wifi_connet)).getText().toString());
    }

    /** A listening socket on 127.0.0.1 at the first free port of the port list (5001-5009). */
    private static ServerSocket listen() throws IOException {
        for (int port = 5001; ; port++) {
            try {
                // Binds to loopback only, with a backlog of one pending connection.
                return new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
            } catch (IOException bound) {
                // A taken port moves on to the next one, for example from 5001 to 5002; the error
                // is rethrown only once 5009 is also taken.
                if (port == 5009) {
                    throw bound;
                }
            }
        }
    }

    private void typeAddressAndPort(int port) {
        int[] fields = {R.id.Wifi_ip1, R.id.Wifi_ip2, R.id.Wifi_ip3, R.id.Wifi_ip4};
        String[] parts = {"127", "0", "0", "1"};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(parts[i]);
        }
        ((Spinner) activity.findViewById(R.id.EBS260_Wifi)).setSelection(port - 5001);
        // Lets the selection and text listeners run on the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Connects to a printer socket on this machine through the typed address and port; returns its end of the link. */
    private Socket connectToPrinter() throws Exception {
        printer = listen();
        Button connect = activity.findViewById(R.id.Wifi_connet);
        typeAddressAndPort(printer.getLocalPort());
        connect.performClick();
        // A bounded accept makes a failed connect throw instead of hanging.
        printer.setSoTimeout(5000);
        Socket link = printer.accept();
        waitFor(() -> "已连接设备".equals(connect.getText().toString()));
        return link;
    }

    /** How many live threads are running the terminal's connect or reader code. */
    private static long terminalThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(EBS_260_WIFI.class.getName() + "$"))).count();
    }

    /** Lets the app's threads and main looper run until the condition holds, five seconds at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 50 rounds of 100 ms, or five seconds. The method returns quietly on timeout, so
        // the caller's own assertion reports the failure.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
