// Stands in for the common library's DrawableTopCenterTextView: its top drawable and text are centred together
// vertically (used for empty-list notices).
package cn.zero.android.common.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DrawableTopCenterTextView extends TextView {

    public DrawableTopCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable top = getCompoundDrawables()[1];
        int content = getLineCount() * getLineHeight() + (top == null ? 0 : top.getBounds().height() + getCompoundDrawablePadding());
        canvas.save();
        canvas.translate(0, Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - content) / 2f));
        super.onDraw(canvas);
        canvas.restore();
    }
}
