/*
 * Draws its text with a thin stroke around each glyph on top of the normal fill, so the text looks
 * slightly heavier without changing the font.
 */
package com.lorvivik.carskin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

//加粗 描边

public class MediumBoldTextView extends AppCompatTextView {

    public MediumBoldTextView(Context context) {
        super(context);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke width and style are set on the view's own paint on every draw, just before the
        // superclass renders. The 0.6-pixel outline keeps the extra weight small.
        TextPaint paint = this.getPaint();
        paint.setStrokeWidth(0.6f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        super.onDraw(canvas);
    }
}
