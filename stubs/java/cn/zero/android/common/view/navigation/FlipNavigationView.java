// Stands in for the common library's FlipNavigationView: icon-and-name entries in pages of 4 x 2 that flip sideways,
// with page dots.
package cn.zero.android.common.view.navigation;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.autolayout.utils.AutoUtils;

import org.xutils.x;

import java.util.List;
import java.util.Map;

public class FlipNavigationView extends LinearLayout {

    private static final int COLUMNS = 4, ROWS = 2;
    private final LinearLayout indicator;
    private int[] dots;
    private int pages;
    private final ViewPager viewPager;

    public FlipNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, getChildAt(i).getMeasuredHeight());
                }
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        };
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /** keys: {icon url key, name key}. */
    public FlipNavigationView setData(final List<Map<String, String>> list, final String[] keys, final OnNavigationClickListener listener) {
        pages = (list.size() + COLUMNS * ROWS - 1) / (COLUMNS * ROWS);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int page) {
                LinearLayout pageView = new LinearLayout(getContext());
                pageView.setOrientation(VERTICAL);
                for (int r = 0; r < ROWS; r++) {
                    LinearLayout row = new LinearLayout(getContext());
                    for (int c = 0; c < COLUMNS; c++) {
                        int position = (page * ROWS + r) * COLUMNS + c;
                        row.addView(position < list.size() ? entry(list.get(position), keys, listener, position) : new View(getContext()),
                                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    }
                    pageView.addView(row);
                }
                container.addView(pageView);
                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateIndicator();
        return this;
    }

    private View entry(Map<String, String> data, String[] keys, final OnNavigationClickListener listener, final int position) {
        LinearLayout entry = new LinearLayout(getContext());
        entry.setOrientation(VERTICAL);
        entry.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = AutoUtils.getPercentWidthSize(16);
        entry.setPadding(0, padding, 0, padding);
        ImageView icon = new ImageView(getContext());
        int size = AutoUtils.getPercentWidthSize(90);
        entry.addView(icon, new LayoutParams(size, size));
        x.image().bind(icon, data.get(keys[0]));
        TextView name = new TextView(getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(24));
        name.setText(data.get(keys[1]));
        entry.addView(name);
        entry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNavigationClick(position);
            }
        });
        return entry;
    }

    /** dots: {normal, focused} drawables. */
    public FlipNavigationView setPageIndicator(int[] dots) {
        this.dots = dots;
        updateIndicator();
        return this;
    }

    private void updateIndicator() {
        indicator.removeAllViews();
        if (dots == null || pages < 2) return;
        for (int i = 0; i < pages; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(dots[i == viewPager.getCurrentItem() ? 1 : 0]);
            dot.setPadding(5, 5, 5, 5);
            indicator.addView(dot);
        }
    }
}
