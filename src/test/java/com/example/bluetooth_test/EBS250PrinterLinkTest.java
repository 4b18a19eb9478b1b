package com.example.bluetooth_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.printer.EBS250Printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Connect, send, download and unlock: EBS250 with the printer stand-in behind the shadow socket. */
@RunWith(RobolectricTestRunner.class)
public class EBS250PrinterLinkTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final int GREEN = 0xFF14EB0D;
    private static final int RED = 0xFFEB0D0D;
    private static final String NO_ANSWER = "信息发送失败，请检测喷码机是否关闭喷印";

    private final EBS250Printer printer = new EBS250Printer();
    private BluetoothDevice device;
    private BluetoothSocket socket;

    @Before
    public void pairPrinter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("EBS250");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Robolectric hands this one socket to every createRfcommSocketToServiceRecord call.
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void pickedPrinterIsConnectedAndHomeClosesSocket() throws Exception {
        attachPrinter();
        EBS250 ebs = Robolectric.buildActivity(EBS250.class).setup().get();
        connect(ebs);
        assertEquals("EBS250", ((TextView) ebs.findViewById(R.id.show_1)).getText().toString());
        assertTrue(ebs.mSocket.isConnected());
        home(ebs);
        assertNull(ebs.mSocket);
        assertFalse(socket.isConnected());
        assertTrue(ebs.isFinishing());
    }

    @Test
    public void sendWritesMessageIntoPrinter() throws Exception {
        attachPrinter();
        EBS250 ebs = Robolectric.buildActivity(EBS250.class).setup().get();
        connect(ebs);
        type(ebs, "AB");
        addCounter(ebs, "0001");
        long looping = loopingThreads();
        ebs.findViewById(R.id.text_send).performClick();
        // The write sequence ends with 0x05FF written to register 0.
        assertTrue(runUntil(() -> printer.getRegister(0) == 0x05FF, 60));
        // The thread of each write ends once it has written.
        assertTrue(runUntil(() -> loopingThreads() == looping, 10));
        // Latin7x5 text "AB" (F4, each character less 0x20), then the counter between F0 and F1.
        assertTrue(registers(0x00C7, 24).startsWith("F42122F4F010101011F1"));
        assertEquals(ebs.parameter.getParameter1().substring(14), registers(0x0031, 25));
        // The counter's record: up counter that keeps its value (0180), step 1.
        assertTrue(registers(0x03E7, 6).startsWith("01800100"));
        assertTrue(((ProgressBar) ebs.findViewById(R.id.progressbar)).getProgress() > 0);

        // An emptied editor sends nothing, not the previous message again.
        printer.setRegister(0, 0);
        EditText input = ebs.findViewById(R.id.text_input);
        input.setText("");
        ebs.findViewById(R.id.text_send).performClick();
        assertEquals("无可发送数据，请输入需要喷印的数据", input.getError().toString());
        runUntil(() -> printer.getRegister(0) != 0, 5);
        assertEquals(0, printer.getRegister(0));
        home(ebs);
    }

    @Test
    public void sendRefusesWithoutLinkTextOrAnswer() throws Exception {
        // No printer behind the socket: nothing ever answers.
        EBS250 ebs = Robolectric.buildActivity(EBS250.class).setup().get();
        EditText input = ebs.findViewById(R.id.text_input);
        type(ebs, "AB");
        ebs.findViewById(R.id.text_send).performClick();
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());

        connect(ebs);
        input.setText("");
        ebs.findViewById(R.id.text_send).performClick();
        assertEquals("无可发送数据，请输入需要喷印的数据", input.getError().toString());
        tick();
        assertEquals(0, shadowOf(socket).getOutputStreamSink().available());

        type(ebs, "AB");
        ebs.findViewById(R.id.text_send).performClick();
        for (int i = 0; i < 19; i++) {
            tick();
        }
        assertFalse(NO_ANSWER.equals(String.valueOf(input.getError())));
        tick();
        assertEquals(NO_ANSWER, input.getError().toString());
        // Until its answer comes, the first step's frame is the one sent again.
        assertEquals("", written().replace(":011000000001020900E3\r\n", ""));

        // The printer closes its side of the link: reading stops at once, not at the timeout.
        ebs.findViewById(R.id.text_send).performClick();
        shadowOf(socket).getInputStreamFeeder().close();
        assertTrue(runUntil(() -> !(Boolean) ReflectionHelpers.getField(ebs, "flg"), 5));
        home(ebs);
    }

    @Test
    public void failedConnectDropsTheSocketAndSays() throws Exception {
        // The shadow socket's connect() throws once it is closed, as one to a printer out of range does.
        socket.close();
        EBS250 ebs = Robolectric.buildActivity(EBS250.class).setup().get();
        TextView show = ebs.findViewById(R.id.show_1);
        pick(ebs);
        assertTrue(runUntil(() -> "蓝牙连接失败".equals(ShadowToast.getTextOfLatestToast()), 20));
        assertNull(ebs.mSocket);
        assertEquals(RED, show.getCurrentTextColor());

        // A send connects anew, and fails the same way.
        ShadowToast.reset();
        type(ebs, "AB");
        ebs.findViewById(R.id.text_send).performClick();
        assertTrue(runUntil(() -> "蓝牙连接失败".equals(ShadowToast.getTextOfLatestToast()), 20));
        assertNull(ebs.mSocket);
        home(ebs);
    }

    @Test
    public void downloadRebuildsSentMessage() throws Exception {
        attachPrinter();
        EBS250 sender = Robolectric.buildActivity(EBS250.class).setup().get();
        connect(sender);
        ((SeekBar) sender.findViewById(R.id.ink_set)).setProgress(7);
        type(sender, "AB");
        addCounter(sender, "0001");
        String sent = describe(((EditText) sender.findViewById(R.id.text_input)).getText());
        sender.findViewById(R.id.text_send).performClick();
        assertTrue(runUntil(() -> printer.getRegister(0) == 0x05FF, 60));
        home(sender);

        // A new RFCOMM socket to the same printer, as a new connection gets on a phone.
        ShadowBluetoothDevice.reset();
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        attachPrinter();
        EBS250 ebs = Robolectric.buildActivity(EBS250.class).setup().get();
        ebs.findViewById(R.id.para_init).performClick();
        assertEquals(2, ebs.parameter.getInk_size());
        connect(ebs);
        ebs.findViewById(R.id.text_dow).performClick();
        EditText input = ebs.findViewById(R.id.text_input);
        assertTrue(runUntil(() -> input.getText().length() > 0, 100));
        assertEquals(sent, describe(input.getText()));
        assertEquals(7, ebs.parameter.getInk_size());
        assertEquals(7, ((SeekBar) ebs.findViewById(R.id.ink_set)).getProgress());

        // Content that can't be parsed, an F1 with no F0 or an F2 with an unknown sub-code, is an
        // error that leaves the editor as it was.
        for (int bad : new int[]{0xF121, 0xF221}) {
            printer.setRegister(0x00C7, bad);
            ShadowToast.reset();
            ebs.findViewById(R.id.text_dow).performClick();
            assertTrue(runUntil(() -> "数据解析出错".equals(ShadowToast.getTextOfLatestToast()), 100));
            assertEquals(sent, describe(input.getText()));
        }
        home(ebs);
    }

    @Test
    public void unlockShowsPrinterCodeAndWritesTypedOne() throws Exception {
        int[] code = {0x0102, 0x0304, 0x0A0B, 0xFF00};
        for (int i = 0; i < code.length; i++) {
            printer.setRegister(0x0833 + i, code[i]);
        }
        attachPrinter();
        EBS250 ebs = Robolectric.buildActivity(EBS250.class).setup().get();
        connect(ebs);
        ebs.findViewById(R.id.button_b7).performClick();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null, 20));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1,2,3,4,10,11,255,0", ((EditText) dialog.findViewById(R.id.unlock_show)).getText().toString());

        EditText set = dialog.findViewById(R.id.unlock_set);
        for (String wrong : new String[]{"1,2,3", ",2,3,4,5,6,7,8", "1,,3,4,5,6,7,8"}) {
            set.setError(null);
            set.setText(wrong);
            dialog.findViewById(R.id.unlock).performClick();
            assertEquals(wrong, "输入错误", String.valueOf(set.getError()));
            assertTrue(dialog.isShowing());
        }
        set.setText("9,8,7,6,5,4,3,2");
        dialog.findViewById(R.id.unlock).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(runUntil(() -> registers(0x0833, 4).equals("0908070605040302"), 20));

        // Pressed again, it reads the code from the first step.
        assertTrue(runUntil(() -> !(Boolean) ReflectionHelpers.getField(ebs, "flg"), 20));
        ebs.findViewById(R.id.button_b7).performClick();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != dialog, 20));
        assertEquals("9,8,7,6,5,4,3,2", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.unlock_show)).getText().toString());
        home(ebs);
    }

    @Test
    public void unlockFrameIsSentAgainWhenItsAnswerIsMissed() throws Exception {
        // No printer: the test answers the first two steps itself and then stays silent.
        EBS250 ebs = Robolectric.buildActivity(EBS250.class).setup().get();
        connect(ebs);
        ebs.findViewById(R.id.button_b7).performClick();
        answer(":011000000001EE\r\n");
        assertTrue(runUntil(() -> (Integer) ReflectionHelpers.getField(ebs, "counte") == 1, 20));
        answer(":0103080102030405060708D0\r\n");
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null, 20));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.unlock_set)).setText("9,8,7,6,5,4,3,2");
        dialog.findViewById(R.id.unlock).performClick();
        String frame = ":011008330004080908070605040302" + new RLC().calculate_rlc("011008330004080908070605040302") + "\r\n";
        StringBuilder out = new StringBuilder();
        assertTrue(runUntil(() -> out.append(written()).toString().split(frame, -1).length == 3, 10));
        home(ebs);
    }

    /** The printer stand-in behind the current socket: it reads what the app writes and answers into its input. */
    private void attachPrinter() {
        printer.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
    }

    /** Connects through the picker: bt_1, the picker's result for request 104, then connect() turns the label green. */
    private static void connect(EBS250 ebs) throws Exception {
        pick(ebs);
        TextView show = ebs.findViewById(R.id.show_1);
        for (int i = 0; i < 50 && show.getCurrentTextColor() != GREEN; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(GREEN, show.getCurrentTextColor());
    }

    /** bt_1, then the picker's result for request 104, which starts connect(). */
    private static void pick(EBS250 ebs) {
        ebs.findViewById(R.id.bt_1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(ebs).getNextStartedActivityForResult();
        assertEquals(BluetoothActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(104, picker.requestCode);
        shadowOf(ebs).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("mBluetooth", ADDRESS + ",EBS250"));
    }

    /** Types text at the cursor, so the editor's text watcher sees it as typing. */
    private static void type(EBS250 ebs, String text) {
        EditText input = ebs.findViewById(R.id.text_input);
        input.getText().insert(input.getSelectionStart(), text);
    }

    /** Inserts an up counter (step 1, kept) at the cursor through button_b3's dialog. */
    private static void addCounter(EBS250 ebs, String text) {
        ebs.findViewById(R.id.button_b3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.Counter_value)).setText("1");
        ((EditText) dialog.findViewById(R.id.Counter_input_data)).setText(text);
        dialog.findViewById(R.id.Counter_save).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The text and its editor spans: start-end, size, type, counter value and counter_save. */
    private static String describe(Editable text) {
        Custom_Adiusize_span[] spans = text.getSpans(0, text.length(), Custom_Adiusize_span.class);
        Arrays.sort(spans, (a, b) -> Integer.compare(text.getSpanStart(a), text.getSpanStart(b)));
        StringBuilder out = new StringBuilder(text.toString());
        for (Custom_Adiusize_span span : spans) {
            out.append(String.format(" [%d-%d size %d type %d value %d save %d]", text.getSpanStart(span),
                    text.getSpanEnd(span), span.getSize(), span.getText_type(), span.getCounter_value(),
                    span.getCounter_save()));
        }
        return out.toString();
    }

    /** Runs 150 ms ticks of the activity's runnable, with real time for the link between them. */
    private static boolean runUntil(BooleanSupplier done, int maxTicks) throws InterruptedException {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            tick();
        }
        return done.getAsBoolean();
    }

    private static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Thread.sleep(40);
        ShadowLooper.idleMainLooper();
    }

    /** What the app has written into the socket since the last call. */
    private String written() {
        try {
            byte[] bytes = new byte[shadowOf(socket).getOutputStreamSink().available()];
            shadowOf(socket).getOutputStreamSink().read(bytes);
            return new String(bytes, StandardCharsets.US_ASCII);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A line from the printer's side of the link. */
    private void answer(String line) throws IOException {
        shadowOf(socket).getInputStreamFeeder().write(line.getBytes(StandardCharsets.US_ASCII));
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    /** Threads that wait in a Looper.loop() which the editor started. */
    private static long loopingThreads() {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(EBS250.class.getName() + "$"))
                        && Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(Looper.class.getName()) && f.getMethodName().equals("loop")))
                .count();
    }

    private String registers(int address, int count) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < count; i++) {
            hex.append(String.format("%04X", printer.getRegister(address + i)));
        }
        return hex.toString();
    }

    /** The home item: it closes the socket and lets the reader thread leave its loops. */
    private static void home(EBS250 ebs) throws InterruptedException {
        ebs.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 40 && ebs.myThread_getdata.getState() == Thread.State.RUNNABLE; i++) {
            Thread.sleep(50);
        }
        assertNotEquals(Thread.State.RUNNABLE, ebs.myThread_getdata.getState());
    }
}
