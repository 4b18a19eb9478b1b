/*
 * Runs the EBS250 message editor under Robolectric and checks each of its jobs from the control
 * that starts it. The jobs are the print-parameter panel and its file parameter.h, the parameter
 * screen, typing per font, the inserted variables (two-line block, date, time, counters, serial
 * port, divider, picture), and saving and loading a message file. start() builds a fresh editor,
 * and finish() tears it down and checks that its reader thread has ended. Tests call both mid-way
 * to restart and prove that saved state is read back. The span helpers turn the editor's
 * Custom_Adiusize_span objects into "start-end:size/type[/data]" strings, so one list assertion
 * pins every run.
 */
package com.example.bluetooth_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The EBS250 editor's own jobs, each run from its control. */
@RunWith(RobolectricTestRunner.class)
public class EBS250EditorTest {
    private static final String MAC = "00:11:22:33:44:55";
    private ActivityController<EBS250> controller;
    private EBS250 ebs;
    /**
     * The editor's text_input field, fetched again by every start().
     */
    private EditText text;

    @After
    public void finish() throws InterruptedException {
        if (controller != null) {
            // home is tapped before destroy, as a user leaving the screen would do.
            shadowOf(ebs).clickMenuItem(android.R.id.home);
            controller.pause().stop().destroy();
            // home ends the reader loop, and then the thread
            Thread reader = ReflectionHelpers.getField(ebs, "myThread_getdata");
            // Waits up to two seconds. A thread still running or blocked fails the state check.
            reader.join(2000);
            assertEquals(Thread.State.TERMINATED, reader.getState());
            controller = null;
        }
    }

    @Test
    public void panelSavesEachChangeLoadsItAtStartAndParaInitRestoresDefaults() throws Exception {
        start();
        this.<SeekBar>view(R.id.ink_set).setProgress(5);
        assertEquals("墨点大小:5", this.<TextView>view(R.id.ink_show).getText().toString());
        this.<SeekBar>view(R.id.bar).setProgress(40);
        this.<SeekBar>view(R.id.text_width).setProgress(300);
        this.<EditText>view(R.id.start_space).setText("1234");
        this.<EditText>view(R.id.re_space).setText("20");
        this.<EditText>view(R.id.text_space).setText("7");
        this.<EditText>view(R.id.count_text_space).setText("9");
        this.<Spinner>view(R.id.print_direction).setSelection(2);
        ShadowLooper.idleMainLooper();
        // Each change is written to parameter.h at once, as hex, with two-byte values low byte
        // first. Width 300 is 0x012C, written 2C01; start space 1234 is 0x04D2, written D204; re
        // space 20 gives 1400; bar 40 gives 28; direction position 2 gives 03. The ink value is
        // not the bar's own number: progress 5 gives 96.
        List<String> saved = Arrays.asList("ink_size=96", "bar=28", "char_width=2C01", "char_space1=D204",
                "char_space2=1400", "dis_space1=07", "dis_space2=09", "direction=03");
        assertTrue(parameterFile().containsAll(saved));

        // An out-of-range or empty entry sets the field's error at once and leaves the file as it
        // was, as the check after these four confirms.
        assertError(R.id.text_space, "256", "数据错误，请输入0---255范围数字");
        assertError(R.id.count_text_space, "", "数据错误，请输入0---255范围数字");
        assertError(R.id.start_space, "", "数据错误，请输入0---9999范围数字");
        assertError(R.id.re_space, "", "数据错误，请输入0---9999范围数字");
        assertTrue(parameterFile().containsAll(saved));

        // Restarting shows that the editor reads the saved values back when it starts.
        finish();
        start();
        assertEquals(5, this.<SeekBar>view(R.id.ink_set).getProgress());
        assertEquals(40, this.<SeekBar>view(R.id.bar).getProgress());
        assertEquals(300, this.<SeekBar>view(R.id.text_width).getProgress());
        assertEquals("1234", this.<EditText>view(R.id.start_space).getText().toString());
        assertEquals("7", this.<EditText>view(R.id.text_space).getText().toString());
        assertEquals(2, this.<Spinner>view(R.id.print_direction).getSelectedItemPosition());

        // para_init writes the defaults and puts the panel back: ink 2 (5A), bar 35 (23), width
        // 500 (F401), start space 0, text space 2 (02) and the first direction (01).
        view(R.id.para_init).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(parameterFile().containsAll(Arrays.asList("ink_size=5A", "bar=23", "char_width=F401",
                "char_space1=0000", "dis_space1=02", "direction=01")));
        assertEquals(2, this.<SeekBar>view(R.id.ink_set).getProgress());
        assertEquals(35, this.<SeekBar>view(R.id.bar).getProgress());
        assertEquals("0", this.<EditText>view(R.id.start_space).getText().toString());
        assertEquals(0, this.<Spinner>view(R.id.print_direction).getSelectedItemPosition());
    }

    @Test
    public void readerThreadEndsWhenTheScreenIsLeftWithoutHome() throws InterruptedException {
        // Built without start(), so controller stays null and the @After teardown skips it. The
        // reader must end from the destroy alone, with no home tap.
        ActivityController<EBS250> back = Robolectric.buildActivity(EBS250.class).setup();
        back.pause().stop().destroy();
        Thread reader = ReflectionHelpers.getField(back.get(), "myThread_getdata");
        reader.join(2000);
        assertEquals(Thread.State.TERMINATED, reader.getState());
    }

    @Test
    public void parameterScreenLoadsSavesAndReturnsTheMacToTheEditor() throws IOException {
        start();
        this.<SeekBar>view(R.id.ink_set).setProgress(7);
        // the printer picked on bt_1 gives the editor its MAC (no permission here, so no link)
        view(R.id.bt_1).performClick();
        // The result carries the picker's "address,name" string, from which the editor keeps the
        // MAC it later passes to the parameter screen.
        shadowOf(ebs).receiveResult(shadowOf(ebs).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("mBluetooth", MAC + ",EBS250"));
        view(R.id.para_set).performClick();
        // para_set opens the parameter screen. The intent is kept so the screen's result can be
        // routed back.
        Intent started = shadowOf(ebs).getNextStartedActivity();
        assertEquals(EBS250ParameterActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<EBS250ParameterActivity> screen =
                Robolectric.buildActivity(EBS250ParameterActivity.class, started).setup();
        EBS250ParameterActivity p = screen.get();
        ShadowLooper.idleMainLooper();
        // The screen reads parameter.h. The ink change made above shows as 7, and the rest are the
        // defaults, with the buffer box checked and the first bold choice.
        assertEquals(7, ((SeekBar) p.findViewById(R.id.para_ink_set)).getProgress());
        assertEquals(35, ((SeekBar) p.findViewById(R.id.para_bar)).getProgress());
        assertEquals(500, ((SeekBar) p.findViewById(R.id.para_text_width)).getProgress());
        assertEquals("2", ((EditText) p.findViewById(R.id.para_text_space)).getText().toString());
        assertTrue(((CheckBox) p.findViewById(R.id.para_buffer)).isChecked());
        assertEquals(0, ((Spinner) p.findViewById(R.id.para_char_blod)).getSelectedItemPosition());

        ((SeekBar) p.findViewById(R.id.para_bar)).setProgress(100);
        ((EditText) p.findViewById(R.id.para_text_space)).setText("12");
        ((CheckBox) p.findViewById(R.id.para_buffer)).setChecked(false);
        ((CheckBox) p.findViewById(R.id.para_up_and_down)).setChecked(true);
        ((CheckBox) p.findViewById(R.id.para_autostop)).setChecked(true);
        ((Spinner) p.findViewById(R.id.para_print_stop)).setSelection(1);
        ((Spinner) p.findViewById(R.id.para_re_print_times)).setSelection(2);
        // Each change is saved at once: bar 100 gives 64, text space 12 gives 0C and the earlier
        // ink 7 gives BE. The unchecked buffer gives 0 and the two checked boxes 8 and 16; stop
        // position 1 gives 2 and reprint position 2 gives 03.
        ShadowLooper.idleMainLooper();
        assertTrue(parameterFile().containsAll(Arrays.asList("ink_size=BE", "bar=64", "dis_space1=0C",
                "buffer=0", "up_and_down=8", "autostop=16", "stop=2", "reprint=03")));

        // Leaving by home finishes the screen with result code 105 and hands back the MAC it was
        // given.
        shadowOf(p).clickMenuItem(android.R.id.home);
        assertTrue(p.isFinishing());
        assertEquals(105, shadowOf(p).getResultCode());
        assertEquals(MAC, shadowOf(p).getResultIntent().getStringExtra("MAC"));
        screen.pause().stop().destroy();

        // Delivering that result makes the editor reload the file. Its panel and its parameter
        // object then show the values set on the other screen.
        shadowOf(ebs).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(100, this.<SeekBar>view(R.id.bar).getProgress());
        assertEquals("12", this.<EditText>view(R.id.text_space).getText().toString());
        assertEquals(0, ebs.parameter.getBuffer());
        assertEquals(16, ebs.parameter.getAutostop());
    }

    @Test
    public void typingTakesEachFontGroup() {
        start();
        type("AB");                                   // Latin7x5 at start
        font(2);
        type("C");                                    // Latin12x7
        type("中");
        // 中 under a Latin font is refused with an error and never enters the text.
        assertEquals("ABC", text.getText().toString());
        assertEquals("字体错误：输入汉字需选择汉字字体", text.getError().toString());
        font(4);
        type("中");                                   // China11
        font(5);
        type("文");                                   // China16
        // Each typed run gets a type-0 span whose size follows the font: 70 for Latin7x5, 100 for
        // Latin12x7, 95 for China11 and 121 for China16.
        assertEquals(Arrays.asList("0-2:70/0", "2-3:100/0", "3-4:95/0", "4-5:121/0"), spans());

        // Data_combination1 builds the send string into send_datas. The test pins it whole, with
        // one glyph block for each Chinese character: the China11 block holds 24 FF pairs and the
        // China16 block 32.
        ebs.Data_combination1(text.getText());
        String glyph11 = "F21020001800" + "FF".repeat(24) + "2000F2";
        String glyph16 = "F21028002000" + "FF".repeat(32) + "2800F2";
        assertEquals("F42122" + "F723" + glyph11 + glyph16, ReflectionHelpers.getField(ebs, "send_datas"));

        // The font-size control stays disabled until font 6 is chosen.
        assertFalse(view(R.id.font_size_chose).isEnabled());
        font(6);                                      // 宋体: typed text becomes one picture
        assertTrue(view(R.id.font_size_chose).isEnabled());
        type("xy");
        // With font 6, the typed xy is replaced by one * carrying a span of size 20 and type 8,
        // whose image data comes in groups of four hex digits, plus one Custo_imagspan to draw it.
        assertEquals("ABC中文*", text.getText().toString());
        Custom_Adiusize_span picture = spanAt(5);
        assertEquals(20, picture.getSize());
        assertEquals(8, picture.getText_type());
        assertTrue(picture.getImage_data().matches("([0-9A-F]{4})+"));
        assertEquals(1, text.getText().getSpans(5, 6, Custo_imagspan.class).length);
    }

    @Test
    public void twoLineBlockIsInsertedRefusedInsideAndDeletedWhole() {
        start();
        type("AB");
        view(R.id.button_b1).performClick();
        Editable e = text.getText();
        // button_b1 inserts an 11-character block at the cursor, so after AB it spans 2 to 13.
        assertEquals("AB*ROW1*ROW2*", e.toString());
        // The three marker characters get size 50, type 6 and the values tow_line_start,
        // tow_line_mid and tow_line_end. The ROW texts between them are ordinary size-70 runs.
        assertEquals(Arrays.asList("0-2:70/0", "2-3:50/6/tow_line_start", "3-7:70/0", "7-8:50/6/tow_line_mid",
                "8-12:70/0", "12-13:50/6/tow_line_end"), spans());
        // One grey background covers the whole block, and each marker carries an ImageSpan, three
        // in all.
        BackgroundColorSpan grey = e.getSpans(0, e.length(), BackgroundColorSpan.class)[0];
        assertEquals(2, e.getSpanStart(grey));
        assertEquals(13, e.getSpanEnd(grey));
        assertEquals(ebs.getResources().getColor(R.color.hui), grey.getBackgroundColor());
        assertEquals(3, e.getSpans(0, e.length(), ImageSpan.class).length);

        // Position 4 lies inside the block, so a second block is refused with an error and the
        // text is unchanged.
        text.setSelection(4);
        view(R.id.button_b1).performClick();
        assertEquals("位置错误：变量内部不支持插入两行文本", text.getError().toString());
        assertEquals("AB*ROW1*ROW2*", text.getText().toString());

        text.setSelection(13);
        // One backspace just after the block removes the whole block, not one character, and
        // leaves the cursor where the block began.
        backspace();
        assertEquals("AB", text.getText().toString());
        assertEquals(2, text.getSelectionStart());
    }

    @Test
    public void dateAndTimeDialogInsertsColouredVariables() {
        start();
        view(R.id.button_b2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog opens on date, prefilled in the form yyyy-MM-dd.
        assertTrue(((EditText) d.findViewById(R.id.Date_input_data)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        ((EditText) d.findViewById(R.id.Date_value)).setText("3");
        d.findViewById(R.id.Date_save).performClick();
        // A valid save closes the dialog.
        assertFalse(d.isShowing());

        view(R.id.button_b2).performClick();
        d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.Date_select)).setSelection(1);   // 时间
        ShadowLooper.idleMainLooper();
        // Choosing time refills the input as three two-digit fields split by colons.
        assertTrue(((EditText) d.findViewById(R.id.Date_input_data)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        d.findViewById(R.id.Date_save).performClick();

        // The editor shows placeholder text for each variable: ten characters with type 1 for the
        // date and eight with type 2 for the time.
        assertEquals("RLYE-MO-DABC:IJ:TU", text.getText().toString());
        assertEquals(Arrays.asList("0-10:70/1", "10-18:70/2"), spans());
        // The value 3 set in the first dialog stays on the date span, and the time span has 0.
        assertEquals(3, spanAt(0).getDate_value());
        assertEquals(0, spanAt(10).getDate_value());
        assertEquals(ebs.getResources().getColor(R.color.date), colourAt(0));
    }

    @Test
    public void counterDialogInsertsUpAndDownCounters() {
        start();
        view(R.id.button_b3).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.Counter_save).performClick();
        // Errors come in order, first the step and then the content, and the dialog stays open
        // until both are filled.
        assertEquals("增减量不能为空", ((EditText) d.findViewById(R.id.Counter_value)).getError().toString());
        ((EditText) d.findViewById(R.id.Counter_value)).setText("2");
        d.findViewById(R.id.Counter_save).performClick();
        assertEquals("计数器内容不能为空", ((EditText) d.findViewById(R.id.Counter_input_data)).getError().toString());
        ((EditText) d.findViewById(R.id.Counter_input_data)).setText("0005");
        d.findViewById(R.id.Counter_save).performClick();
        assertFalse(d.isShowing());

        view(R.id.button_b3).performClick();
        d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.counter_select)).setSelection(1);   // 递减
        ((CheckBox) d.findViewById(R.id.Counter_rest)).setChecked(false);
        ((EditText) d.findViewById(R.id.Counter_value)).setText("1");
        ((EditText) d.findViewById(R.id.Counter_input_data)).setText("99");
        d.findViewById(R.id.Counter_save).performClick();

        // Counters show their start content: 0005 as an up counter (type 3) and 99 as a down
        // counter (type 4).
        assertEquals("000599", text.getText().toString());
        assertEquals(Arrays.asList("0-4:70/3", "4-6:70/4"), spans());
        assertEquals(2, spanAt(0).getCounter_value());
        // Counter_save is 1 for the first counter, whose reset box was left as shown, and 0 for
        // the second, whose box was unchecked.
        assertEquals(1, spanAt(0).getCounter_save());
        assertEquals(1, spanAt(4).getCounter_value());
        assertEquals(0, spanAt(4).getCounter_save());
        assertEquals(ebs.getResources().getColor(R.color.up), colourAt(0));
        assertEquals(ebs.getResources().getColor(R.color.down), colourAt(4));

        // an empty save and then 取消 leave the editor's watcher in place: typed text gets its span
        view(R.id.button_b3).performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.Counter_save).performClick();
        d.findViewById(R.id.Counter_cancel).performClick();
        type("Z");
        // Z lands at 6, after the two counters, and still gets a type-0 span of size 70.
        assertEquals("6-7:70/0", spans().get(2));
    }

    @Test
    public void serialPortDialogInsertsPlaceholderOfItsLength() {
        start();
        view(R.id.button_b4).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText length = d.findViewById(R.id.comport_lenth);
        length.setText("0");
        // The length field is checked as it is typed, so 0 and empty are flagged at once.
        assertEquals("长度应大于0", length.getError().toString());
        length.setText("");
        assertEquals("长度不能为空", length.getError().toString());
        d.findViewById(R.id.comport_save).performClick();   // refused, not a crash
        assertTrue(d.isShowing());
        // The repeat-count field is enabled only for the third mode.
        assertFalse(d.findViewById(R.id.comport_times).isEnabled());
        ((Spinner) d.findViewById(R.id.comport_mode)).setSelection(2);   // 重复喷印传输内容
        ShadowLooper.idleMainLooper();
        assertTrue(d.findViewById(R.id.comport_times).isEnabled());
        ((EditText) d.findViewById(R.id.comport_times)).setText("3");
        EditText content = d.findViewById(R.id.comport_input_data);
        content.setText("中");                        // the filter drops Chinese
        assertEquals("", content.getText().toString());
        content.setText("AB");
        length.setText("5");
        d.findViewById(R.id.comport_save).performClick();
        assertFalse(d.isShowing());

        // With length 5 and content AB, the editor inserts AB111: the content padded with 1 up to
        // the length.
        assertEquals("AB111", text.getText().toString());
        // One type-5 span covers the placeholder and keeps the mode text and the repeat count 3.
        assertEquals(Arrays.asList("0-5:70/5"), spans());
        assertEquals("重复喷印传输内容", spanAt(0).getComport_mode_value());
        assertEquals(3, spanAt(0).getComport_time_value());
        assertEquals(ebs.getResources().getColor(R.color.comport), colourAt(0));
    }

    @Test
    public void dividerIsAThinPictureSentAsF3() {
        start();
        type("A");
        view(R.id.button_b5).performClick();
        // button_b5 inserts | after A as a span of size 10, type 7 and data F3, drawn by one
        // Custo_imagspan.
        assertEquals("A|", text.getText().toString());
        assertEquals(Arrays.asList("0-1:70/0", "1-2:10/7/F3"), spans());
        assertEquals(1, text.getText().getSpans(1, 2, Custo_imagspan.class).length);
        ebs.Data_combination1(text.getText());
        // The pinned send string ends in the divider's F3.
        assertEquals("F421F3", ReflectionHelpers.getField(ebs, "send_datas"));
    }

    @Test
    public void pictureOf16RowsBecomesOneImageSpanOthersAreRefused() throws IOException {
        start();
        type("ABCD");
        Intent picker = pickPicture();
        // The picker is asked for any image through ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The first picture goes in at the cursor, which is after ABCD. Moving the cursor to 2
        // puts the second picture between B and C.
        shadowOf(ebs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(png(16)));
        text.setSelection(2);                         // inside the "ABCD" run
        shadowOf(ebs).receiveResult(pickPicture(), Activity.RESULT_OK, new Intent().setData(png(16)));

        assertEquals("AB*CD*", text.getText().toString());
        // column 0: top four rows inked, column 1: blank, column 2: bottom row inked
        assertEquals(Arrays.asList("0-2:70/0", "2-3:20/8/F00000000001", "3-5:70/0", "5-6:20/8/F00000000001"), spans());
        // Each 16-row picture becomes one * with a size-20, type-8 span holding its column data,
        // plus a Custo_imagspan.
        assertEquals(2, text.getText().getSpans(0, 6, Custo_imagspan.class).length);

        shadowOf(ebs).receiveResult(pickPicture(), Activity.RESULT_OK, new Intent().setData(png(12)));
        // A 12-row picture is refused with an error and nothing is inserted.
        assertEquals("图片高度尺寸应为16像素", text.getError().toString());
        assertEquals("AB*CD*", text.getText().toString());
    }

    @Test
    public void saveDialogWritesTheMessageFileWithItsErrors() throws IOException {
        start();
        view(R.id.text_save).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.save_yes).performClick();
        // Saving with no name flags the name field.
        assertEquals("文件名不能为空", ((EditText) d.findViewById(R.id.save_text)).getError().toString());
        ((EditText) d.findViewById(R.id.save_text)).setText("job1");
        d.findViewById(R.id.save_yes).performClick();
        // With a name but an empty message, the error goes on the editor and the dialog stays
        // open.
        assertEquals("信息内容为空", text.getError().toString());
        assertTrue(d.isShowing());

        type("AB");
        view(R.id.button_b1).performClick();
        view(R.id.button_b5).performClick();
        d.findViewById(R.id.save_yes).performClick();
        assertFalse(d.isShowing());
        File file = new File(ebs.getExternalFilesDir(null), "Datefile/job1.data");
        // The file starts with a Data line holding the text. Then comes one line per span in text
        // order with its size, range and value, a Cor line for the grey block's range, and a Para
        // line with every print parameter. The Para values are the defaults, since nothing was
        // changed.
        assertEquals(Arrays.asList("Data:AB*ROW1*ROW2*|", "Text:Size=70;Span=0,2",
                "Towline:Size=50;Span=2,3;Value=tow_line_start", "Text:Size=70;Span=3,7",
                "Towline:Size=50;Span=7,8;Value=tow_line_mid", "Text:Size=70;Span=8,12",
                "Towline:Size=50;Span=12,13;Value=tow_line_end", "Shp:Size=10;Span=13,14;Value=F3", "Cor:Span=2,13",
                "Para:char_width=500;ink_size=2;bold=1;char_space1=0;char_space2=0;dis_space1=2;dis_space2=2;"
                        + "reprint=1;bar=35;direction=0;photel1=0;buffer=32;up_and_down=0;left_and_right=0;stop=0;"
                        + "autostop=0;tiger=0"), Files.readAllLines(file.toPath()));

        view(R.id.text_save).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.save_text)).setText("job1");
        d.findViewById(R.id.save_yes).performClick();
        // A second save under the same name is refused.
        assertEquals("文件名重复，请重新输入", ((EditText) d.findViewById(R.id.save_text)).getError().toString());
    }

    @Test
    public void loadingRebuildsTheSavedMessage() throws Exception {
        start();
        // Changed before building the message, so the saved Para line carries ink 6 and text space
        // 40.
        this.<SeekBar>view(R.id.ink_set).setProgress(6);
        this.<EditText>view(R.id.text_space).setText("40");
        type("AB");
        view(R.id.button_b1).performClick();
        view(R.id.button_b5).performClick();
        view(R.id.button_b2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Date_save).performClick();
        view(R.id.button_b3).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.Counter_value)).setText("2");
        ((EditText) d.findViewById(R.id.Counter_input_data)).setText("01");
        d.findViewById(R.id.Counter_save).performClick();
        view(R.id.button_b4).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.comport_lenth)).setText("3");
        d.findViewById(R.id.comport_save).performClick();
        type("CD");
        // The cursor sits before the last character, so the picture lands between C and D.
        text.setSelection(text.length() - 1);
        shadowOf(ebs).receiveResult(pickPicture(), Activity.RESULT_OK, new Intent().setData(png(16)));
        String message = text.getText().toString();
        List<String> spans = spans();
        List<String> colours = colours();
        view(R.id.text_save).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.save_text)).setText("job1");
        d.findViewById(R.id.save_yes).performClick();

        finish();
        start();
        // Changed after the restart, so the checks below prove that loading puts the saved values
        // back over them.
        this.<SeekBar>view(R.id.ink_set).setProgress(1);
        this.<EditText>view(R.id.text_space).setText("3");
        view(R.id.data_in).performClick();
        Intent started = shadowOf(ebs).getNextStartedActivity();
        // data_in starts PathActivity, passing the extension to list in the extra vatue.
        assertEquals(".data", started.getStringExtra("vatue"));
        ActivityController<PathActivity> files = Robolectric.buildActivity(PathActivity.class, started).setup();
        ListView list = files.get().findViewById(R.id.path_listview);
        // Taps the first listed file and hands PathActivity's result back to the editor.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(ebs).receiveResult(started, shadowOf(files.get()).getResultCode(), shadowOf(files.get()).getResultIntent());
        files.pause().stop().destroy();

        // Loading rebuilds the same text, spans and colours as before the save.
        assertEquals(message, text.getText().toString());
        assertEquals(spans, spans());
        assertEquals(colours, colours());
        Editable e = text.getText();
        // The grey background and the ImageSpans are recreated as well.
        assertEquals(1, e.getSpans(0, e.length(), BackgroundColorSpan.class).length);
        assertEquals(5, e.getSpans(0, e.length(), ImageSpan.class).length);
        // The panel takes the saved parameters, not the values set after the restart.
        assertEquals(6, this.<SeekBar>view(R.id.ink_set).getProgress());
        assertEquals("40", this.<EditText>view(R.id.text_space).getText().toString());
    }

    // ---- helpers ----

    private void start() {
        controller = Robolectric.buildActivity(EBS250.class).setup();
        ebs = controller.get();
        // Lets work the editor posts during start run before the test reads views.
        ShadowLooper.idleMainLooper();
        text = ebs.findViewById(R.id.text_input);
    }

    @SuppressWarnings("unchecked")
    private <T extends android.view.View> T view(int id) {
        return (T) ebs.findViewById(id);
    }

    private void assertError(int id, String typed, String error) {
        EditText field = view(id);
        // setText runs the field's watcher, which is expected to set the error at once.
        field.setText(typed);
        assertEquals(error, field.getError().toString());
    }

    private List<String> parameterFile() throws IOException {
        // The parameter file the editor writes in its external files directory.
        return Files.readAllLines(new File(ebs.getExternalFilesDir(null), "parameter.h").toPath());
    }

    private void font(int position) {
        this.<Spinner>view(R.id.font).setSelection(position);
        // Idled so the spinner's selection callback is delivered before the next typing.
        ShadowLooper.idleMainLooper();
    }

    /** Typing at the cursor, as the keyboard does: the field's text watcher sees it. */
    private void type(String s) {
        int at = text.getSelectionStart();
        // Inserting into the Editable at the cursor goes through the text watchers as keyboard
        // input does. setText would replace the whole text instead.
        text.getText().replace(at, at, s);
    }

    private void backspace() {
        int at = text.getSelectionStart();
        // Removes the one character before the cursor through the Editable, so the editor's
        // watchers see a deletion.
        text.getText().delete(at - 1, at);
    }

    /** Each Custom_Adiusize_span in text order as "start-end:size/type[/data]". */
    private List<String> spans() {
        Editable e = text.getText();
        Custom_Adiusize_span[] all = e.getSpans(0, e.length(), Custom_Adiusize_span.class);
        // getSpans gives no guaranteed order, so the spans are sorted by start to make the lists
        // comparable.
        Arrays.sort(all, Comparator.comparingInt(e::getSpanStart));
        List<String> out = new ArrayList<>();
        for (Custom_Adiusize_span s : all) {
            out.add(e.getSpanStart(s) + "-" + e.getSpanEnd(s) + ":" + s.getSize() + "/" + s.getText_type()
                    + (s.getImage_data() == null ? "" : "/" + s.getImage_data()));
        }
        return out;
    }

    private List<String> colours() {
        Editable e = text.getText();
        ForegroundColorSpan[] all = e.getSpans(0, e.length(), ForegroundColorSpan.class);
        Arrays.sort(all, Comparator.comparingInt(e::getSpanStart));
        List<String> out = new ArrayList<>();
        for (ForegroundColorSpan s : all) {
            // Colours are written as hex so two runs can be compared as strings.
            out.add(e.getSpanStart(s) + "-" + e.getSpanEnd(s) + ":" + Integer.toHexString(s.getForegroundColor()));
        }
        return out;
    }

    private Custom_Adiusize_span spanAt(int start) {
        // getSpans returns every span overlapping the one character at start. Only the span that
        // begins exactly there is returned, or null if none does.
        for (Custom_Adiusize_span s : text.getText().getSpans(start, start + 1, Custom_Adiusize_span.class)) {
            if (text.getText().getSpanStart(s) == start) {
                return s;
            }
        }
        return null;
    }

    private int colourAt(int start) {
        // Takes the first foreground-colour span over the character at start.
        return text.getText().getSpans(start, start + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private Intent pickPicture() {
        // button_b6 opens the picker for a result. Its intent is returned so a test can answer it.
        view(R.id.button_b6).performClick();
        return shadowOf(ebs).getNextStartedActivityForResult().intent;
    }

    /** A 3-pixel-wide PNG of the given height served as a content URI, as the image picker returns it. */
    private Uri png(int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(3, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Column 0 has its top four pixels black and column 2 its bottom pixel; the rest is white.
        // A 12-row and a 16-row image therefore differ only in height.
        for (int y = 0; y < 4; y++) {
            bitmap.setPixel(0, y, Color.BLACK);
        }
        bitmap.setPixel(2, height - 1, Color.BLACK);
        File file = File.createTempFile("picture", ".png", ebs.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The provider reads this static field, so each call makes it serve the newest file.
        PictureProvider.file = file;
        ProviderInfo info = new ProviderInfo();
        info.authority = "pictures";
        // Registers the provider under the authority pictures, so the content URI below resolves
        // to it.
        Robolectric.buildContentProvider(PictureProvider.class).create(info);
        return Uri.parse("content://pictures/" + file.getName());
    }

    /** The picker's document provider: it hands back the plain descriptor, which the app closes. */
    public static class PictureProvider extends ContentProvider {
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the temp file read-only for the editor to decode.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining methods return empty results. Only openFile and getType hand back
            // data.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
