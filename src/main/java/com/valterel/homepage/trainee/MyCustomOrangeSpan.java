/*
 * Paints an orange circle centred on the line. The paint's colour is restored afterwards because
 * the same Paint draws the text.
 */
package com.valterel.homepage.trainee;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Marks a calendar day with an orange disc behind its number.
 */
public class MyCustomOrangeSpan implements LineBackgroundSpan {

    private static final int ORANGE = Color.rgb(0xFF, 0x98, 0x00);

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        int oldColor = paint.getColor();
        paint.setColor(ORANGE);
        // The radius is 0.75 of the line height: top 0 and bottom 40 give a radius of 30, centred
        // at 20.
        canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, (bottom - top) * 0.75f, paint);
        paint.setColor(oldColor);
    }
}
