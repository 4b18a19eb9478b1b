/*
 * Draws an image span centred vertically in its line rather than on the baseline. The canvas is
 * shifted down by half the gap between line height and image height, then restored. Example:
 * top=0, bottom=40 and an image 20 high give transY=20-10=10.
 */
package com.example.bluetooth_test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

//重写ImageSpan，使图片垂直居中
class Custo_imagspan extends ImageSpan {

    /**
     * The bitmap is handed to ImageSpan, whose getDrawable supplies the bounds that draw centres.
     */
    public Custo_imagspan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // save and restore keep the translation from shifting the text drawn after this span.
        canvas.save();
        int transY = bottom - b.getBounds().bottom;
        transY = (bottom - top) / 2 - b.getBounds().height() / 2;
        int transX = 0;
        canvas.translate(x + transX, top + transY);
        b.draw(canvas);
        canvas.restore();
    }
}
