// Stands in for the common library's CouponFrameView: a FrameLayout painted as a coupon, its background colour with
// round notches cut along the left and right edges.
package cn.zero.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CouponFrameView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CouponFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        setBackground(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 16f;
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (float y = radius * 2; y < getHeight() - radius; y += radius * 3) {
            path.addCircle(0, y, radius, Path.Direction.CW);
            path.addCircle(getWidth(), y, radius, Path.Direction.CW);
        }
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
