/*
 * Draws the image of an ImageSpan centred on the middle of the text's ascent-to-descent range
 * rather than on the baseline.
 */
package com.lorvivik.carskin.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 使图片垂直居中
 */

public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Midpoint of the line's glyph area minus half the drawable's height. With y 100, ascent
        // -30, descent 8 and bounds bottom 20: (8+200-30)/2 = 89, so transY is 79.
        int transY = (fontMetrics.descent + y + y + fontMetrics.ascent) / 2 - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
