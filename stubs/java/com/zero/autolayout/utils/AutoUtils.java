// Stands in for AutoLayout's AutoUtils: sizes given in px of a 750 x 1334 design, scaled to the screen.
package com.zero.autolayout.utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {

    private static final int DESIGN_WIDTH = 750, DESIGN_HEIGHT = 1334;
    private static final Set<View> done = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static int getPercentWidthSize(int size) {
        return scale(size, Resources.getSystem().getDisplayMetrics().widthPixels, DESIGN_WIDTH);
    }

    public static int getPercentHeightSize(int size) {
        return scale(size, Resources.getSystem().getDisplayMetrics().heightPixels, DESIGN_HEIGHT);
    }

    private static int scale(int size, int screen, int design) {
        if (size <= 0) return size;
        return Math.max(1, Math.round((float) size * screen / design));
    }

    /** Scales the px sizes of view and its children (layout size, margins, padding, text size); each view only once. */
    public static void autoSize(View view) {
        if (done.add(view)) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.width = getPercentWidthSize(lp.width);
                lp.height = getPercentHeightSize(lp.height);
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                    m.setMargins(getPercentWidthSize(m.leftMargin), getPercentHeightSize(m.topMargin),
                            getPercentWidthSize(m.rightMargin), getPercentHeightSize(m.bottomMargin));
                }
                view.setLayoutParams(lp);
            }
            view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                    getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPercentWidthSize(Math.round(tv.getTextSize())));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) autoSize(group.getChildAt(i));
        }
    }
}
