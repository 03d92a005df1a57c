// Stands in for the common library's FButton: a flat button with rounded corners in its background colour,
// darker while pressed and grey while disabled.
package cn.zero.android.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zero.autolayout.utils.AutoUtils;

public class FButton extends Button {

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            int color = ((ColorDrawable) getBackground()).getColor();
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{-android.R.attr.state_enabled}, shape(Color.LTGRAY));
            states.addState(new int[]{android.R.attr.state_pressed}, shape(Color.HSVToColor(Color.alpha(color), hsv)));
            states.addState(new int[0], shape(color));
            setBackground(states);
        }
    }

    private GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(AutoUtils.getPercentWidthSize(8));
        return shape;
    }
}
