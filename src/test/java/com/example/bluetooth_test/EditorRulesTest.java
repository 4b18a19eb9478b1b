/*
 * Under Robolectric, these tests check the editor's helpers. Parameter builds a fixed-length hex
 * frame from its setters and survives a write and read in a folder. RLC gives a one-byte check
 * value, and span_check reports a state number for a cursor position among Custom_Adiusize_span
 * and background spans. Image packs a bitmap into column bit strings and back, and EBS250's
 * helpers turn numbers, text and GB2312 glyphs into hex. Each test builds its own objects, so the
 * tests share nothing but the temporary folder rule.
 */
package com.example.bluetooth_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.UnsupportedEncodingException;
import java.util.List;

/** The rules the editor's jobs rest on: parameters, LRC, span states, pictures, hex helpers, glyphs. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
    /**
     * Gives the write-and-read round trip an empty directory for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parameterKeepsFixedWidthHexFieldsAndRoundTripsThroughParameterH() {
        Parameter p = new Parameter();
        // Taken before any setter runs, this frame is the length every later frame must keep, 114
        // hex digits or 57 bytes, and what Para_init must give back.
        String defaults = p.getParameter1();
        assertEquals(114, defaults.length());
        // 300 is 0x012C, which the frame below holds low byte first as 2C01, the same order
        // data_change gives.
        p.setChar_width(300);
        assertEquals(300, p.getChar_width());
        p.setChar_width(0x1000);                      // too wide: kept
        assertEquals(300, p.getChar_width());
        p.setInk_size(10);
        assertEquals(10, p.getInk_size());
        p.setChar_space1(0x1234);
        // 0x1234 reads back as its decimal string "4660", while the frame holds it low byte first
        // as "3412".
        assertEquals("4660", p.getChar_space1());
        p.setDis_space1(255);
        assertEquals("255", p.getDis_space1());
        p.setDis_space1(256);                         // too wide: kept
        assertEquals("255", p.getDis_space1());
        p.setBar(5);
        assertEquals(5, p.getBar());
        // These setters take text choices and store an index: "auto" reads back as 3 and "状态触发2"
        // as 2.
        p.setDirection("auto");
        assertEquals(3, p.getDirection());
        p.setPhotel1("状态触发2");
        assertEquals(2, p.getPhotel1());
        p.setStop("立即停止");
        p.setTiger("New printout");
        p.setTextname(42);
        // The setters change only their own fields, so the frame keeps the default length; it
        // holds 2C01, 3412 and, near the end, 3432, the ASCII codes of the digits of 42.
        String frame = p.getParameter1();
        assertEquals(defaults.length(), frame.length());
        assertEquals("01100031001932" + "28230000" + "2C01" + "0A00" + "01" + "FA" + "FFFF" + "00" + "1B"
                + "000000000000" + "FF" + "02" + "0000" + "0000" + "3412" + "0000" + "01" + "0000" + "05" + "00"
                + "000000" + "A0" + "0E" + "07" + "00" + "3432000000000000", frame);

        p.Write_Parameter(folder.getRoot().toString());
        Parameter loaded = new Parameter();
        // Set before reading, as on p before writing, so both copies work with the same textname.
        loaded.setTextname(42);
        loaded.Read_Parameter(folder.getRoot().toString());
        assertEquals(frame, loaded.getParameter1());
        // Para_init puts every field back, so the frame equals the one taken before any setter
        // ran.
        loaded.Para_init();
        assertEquals(defaults, loaded.getParameter1());
    }

    @Test
    public void rlcIsTheTwosComplementOfTheLowByteInTwoDigits() {
        // calculate_rlc sums the input as two-digit hex bytes and returns 0x100 minus the low byte
        // of that sum in two upper-case digits: 01+02 = 03 gives FD, and F7 gives 09.
        RLC rlc = new RLC();
        assertEquals("FD", rlc.calculate_rlc("0102"));
        assertEquals("09", rlc.calculate_rlc("F7"));
        assertEquals("FD", rlc.calculate_rlc("01020"));   // a trailing odd digit is ignored
        // FF + 82 = 0x181, whose low byte 0x81 gives 0x100 - 0x81 = 0x7F, so a carry above the low
        // byte is dropped.
        assertEquals("7F", rlc.calculate_rlc("FF82"));    // sum 0x181
        // A low byte of zero gives 00, not 100, so the result always stays two digits.
        assertEquals("00", rlc.calculate_rlc("FF01"));    // sum 0x100
        assertEquals("00", rlc.calculate_rlc("00"));
    }

    @Test
    public void spanCheckTellsWhereTheCursorStands() {
        // Twelve letters carry four back-to-back spans: 0-3 plain, 3-6 date, 6-8 plain and 8-10
        // serial-port. A grey background covers 6-10, and nothing covers 10-12.
        Editable e = new SpannableStringBuilder("ABCDEFGHIJKL");
        Custom_Adiusize_span text = span(e, 0, 3, 0);
        span(e, 3, 6, 1);                             // a date variable
        span(e, 6, 8, 0);
        span(e, 8, 10, 5);                            // a serial-port variable
        e.setSpan(new BackgroundColorSpan(Color.GRAY), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span_check check = new span_check();

        // Inside the first plain span, outside any background, the state is 1. The check also
        // keeps that span, its bounds and its size, 70 from the constructor.
        check.span_poz_check(1, e);
        assertEquals(1, check.getPoz());
        assertSame(text, check.getRetur_span());
        assertEquals(0, check.getSpan_start());
        assertEquals(3, check.getSpan_end());
        assertEquals(70, check.getSpan_size());
        // The start and end lists hold every Custom_Adiusize_span in text order, and ground_start
        // holds only the background's start.
        assertEquals(List.of(0, 3, 6, 8), check.getSize_start());
        assertEquals(List.of(3, 6, 8, 10), check.getSize_end());
        assertEquals(List.of(6), check.getGround_start());
        check.span_poz_check(11, e);                  // touches no span: no span, not the last state
        assertEquals(0, check.getPoz());
        // Inside the date span, outside the background, the state is 2.
        check.span_poz_check(4, e);
        assertEquals(2, check.getPoz());
        check.span_poz_check(3, e);                   // between two spans
        assertEquals(0, check.getPoz());
        check.span_poz_check(8, e);                   // between two spans inside the background
        assertEquals(3, check.getPoz());
        // Inside the plain span under the background the state is 4, against 1 for a plain span
        // outside it.
        check.span_poz_check(7, e);
        assertEquals(4, check.getPoz());
        // Inside the serial-port span under the background the state is 5.
        check.span_poz_check(9, e);
        assertEquals(5, check.getPoz());
        // An empty text sets the state to 0 rather than keeping the 5 from the call before.
        check.span_poz_check(0, new SpannableStringBuilder());
        assertEquals(0, check.getPoz());
    }

    @Test
    public void imageEncodesColumnsTopBitFirstAndDecodesBack() {
        // The picture has two columns of 16 pixels. Column 0 is inked in rows 0-3 and column 1 in
        // rows 0 and 15. Read top pixel first, the columns are 1111000000000000 and
        // 1000000000000001, which are F000 and 8001.
        Bitmap picture = Bitmap.createBitmap(2, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; y < 4; y++) {
            picture.setPixel(0, y, Color.BLACK);
        }
        picture.setPixel(1, 0, 0xff808080);            // dark grey is ink
        picture.setPixel(1, 1, 0xffdcdcdc);            // light grey is not
        picture.setPixel(1, 15, Color.BLACK);
        Image image = new Image();
        // With 2 as the second argument, the picture returned is twice the source on each side, 4
        // by 32.
        image.Image_to_data(picture, 2);
        assertEquals("F0008001", image.getImage_data());
        assertEquals(4, image.getReturn_image().getWidth());
        assertEquals(32, image.getReturn_image().getHeight());

        // With 16 and 1, the data comes back as a 2 by 16 picture of pure black and white, so dark
        // grey returns black and light grey returns white.
        Bitmap back = image.Creat_image_from_data("F0008001", 16, 1);
        assertEquals(2, back.getWidth());
        assertEquals(16, back.getHeight());
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 16; y++) {
                // Expected ink is column 0 in rows 0-3 and column 1 in rows 0 and 15.
                boolean ink = x == 0 ? y < 4 : y == 0 || y == 15;
                assertEquals(x + "," + y, ink ? Color.BLACK : Color.WHITE, back.getPixel(x, y));
            }
        }
    }

    @Test
    public void hexHelpersGiveTheirByteOrders() {
        // The activity is only built, not set up, so onCreate never runs and the helpers are
        // called on a bare instance.
        EBS250 editor = Robolectric.buildActivity(EBS250.class).get();
        // data_change gives two bytes low byte first, so 300 = 0x012C becomes 2C01. Anything above
        // 0xFFFF gives an empty string.
        assertEquals("0500", editor.data_change(5));
        assertEquals("2C00", editor.data_change(0x2C));
        assertEquals("2C01", editor.data_change(300));
        assertEquals("3412", editor.data_change(0x1234));
        assertEquals("", editor.data_change(0x10000));
        // value_change also writes two bytes low byte first, so 255 becomes FF00.
        assertEquals("0A00", editor.value_change(10));
        assertEquals("FF00", editor.value_change(255));
        // data_change1 writes the same two bytes high byte first. Below, data_change2 writes one
        // byte and gives an empty string from 256 up.
        assertEquals("0005", editor.data_change1(5));
        assertEquals("002C", editor.data_change1(0x2C));
        assertEquals("012C", editor.data_change1(300));
        assertEquals("1234", editor.data_change1(0x1234));
        assertEquals("", editor.data_change1(0x10000));
        assertEquals("0A", editor.data_change2(10));
        assertEquals("FF", editor.data_change2(255));
        assertEquals("", editor.data_change2(256));
        // countStr counts the separator's occurrences, but returns -1, not 0, when there is none.
        assertEquals(2, editor.countStr("A|B|", '|'));
        assertEquals(-1, editor.countStr("AB", '|'));
    }

    @Test
    public void asciiAndGlyphCodes() throws UnsupportedEncodingException {
        // parseAscii writes each character as its code minus 0x20 in two digits: A (0x41) is 21,
        // space is 00, '0' is 10 and '~' is 5E.
        assertEquals("212223", EBS250.parseAscii("ABC"));
        // A "|" between characters becomes F3. A lone one, shown next, is an ordinary character:
        // 0x7C - 0x20 = 5C.
        assertEquals("21F322", EBS250.parseAscii("A|B"));
        assertEquals("5C", EBS250.parseAscii("|"));      // a lone "|" is a plain character
        assertEquals("00105E", EBS250.parseAscii(" 0~"));

        EBS250 editor = Robolectric.buildActivity(EBS250.class).get();
        // These are empty font tables sized for the 94 by 94 GB2312 grid, with 24 bytes per glyph
        // in b12A and 32 in b12B.
        editor.b12A = new byte[94 * 94 * 24];
        editor.b12B = new byte[94 * 94 * 32];
        int cell = (15 * 94) * 24;                     // 啊 is GB2312 B0A1: row 16, column 1
        for (int i = 0; i < 24; i++) {
            // The distinct bytes E0 to F7 let the assert prove that the whole 24-byte cell is
            // returned, in order.
            editor.b12A[cell + i] = (byte) (i + 0xE0);
        }
        // Only the last byte of 啊's 32-byte cell in b12B is set, so size 121 must read that table
        // at the same row and column.
        editor.b12B[(15 * 94) * 32 + 31] = 0x5A;
        StringBuilder glyph = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            glyph.append(String.format("%02X", i + 0xE0));
        }
        // Size 95 reads glyphs from b12A and size 121 from b12B, while 70 gives nothing.
        assertEquals(glyph.toString(), editor.vonForCom2('啊', 95));
        assertEquals("00".repeat(31) + "5A", editor.vonForCom2('啊', 121));
        assertEquals("", editor.vonForCom2('啊', 70));
        // An ASCII character gives a prefix byte for its size, F7 at 95 and F9 at 121, then its
        // parseAscii code: A is 21 and J is 2A.
        assertEquals("F721", editor.vonForCom2('A', 95));
        assertEquals("F921", editor.vonForCom2('A', 121));
        assertEquals("F700", editor.vonForCom2(' ', 95));   // one byte each, as the frame needs
        assertEquals("F92A", editor.vonForCom2('J', 121));
        assertEquals("", editor.vonForCom2('龘', 95));   // not in GB2312: no glyph
    }

    /**
     * Adds a size-70 Custom_Adiusize_span of the given text type over start to end and returns it,
     * so a test can check which span span_check picked.
     */
    private static Custom_Adiusize_span span(Editable e, int start, int end, int type) {
        Custom_Adiusize_span span = new Custom_Adiusize_span(70, true);
        span.setText_type(type);
        e.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
