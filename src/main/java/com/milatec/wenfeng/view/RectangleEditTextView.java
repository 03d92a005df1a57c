/*
 * Draws a six-box numeric password field, with a filled dot for each typed digit in place of the
 * usual text.
 */
package com.milatec.wenfeng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-digit password field: one rectangle per digit, a dot for each digit typed.
 */
public class RectangleEditTextView extends EditText {

    private static final int LENGTH = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectangleEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw never calls super, so the typed digits themselves are never drawn. With width 600
        // and height 80, each box is 100 wide and drawn from 1 to 99, which keeps the 2-pixel
        // strokes inside it, and each dot has a radius of 10 at the box's centre.
        float box = (float) getWidth() / LENGTH;
        float height = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < LENGTH; i++) {
            canvas.drawRect(i * box + 1, 1, (i + 1) * box - 1, height - 1, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < length(); i++) {
            canvas.drawCircle(i * box + box / 2, height / 2, Math.min(box, height) / 8, paint);
        }
    }
}
