/*
 * Shows a three-page first-run guide in a ViewPager and leads into MainAty. Each page is a centred
 * TextView built in code from words and colors at the same index. The experience button appears
 * only on the last page. Tapping it records that the guide has been seen, opens MainAty and closes
 * this screen.
 */
package com.milatec.wenfeng.ui.loading;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.zero.android.common.util.PreferencesUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.MainAty;
import com.zero.autolayout.utils.AutoUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 引导页（首次运行） */
public class GuideAty extends BaseAty {

    @ViewInject(R.id.vpGuide)
    ViewPager vpGuide;
    @ViewInject(R.id.btnExperience)
    Button btnExperience;

    /**
     * words and colors are read at the same position and getCount uses words, so both arrays must
     * keep the same length.
     */
    private final String[] words = {"精选好物", "轻松下单", "送货到家"};
    private final int[] colors = {R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.hide();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_guide;
    }

    @Override
    protected void initialized() {
        vpGuide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return words.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so identity is
                // the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideAty.this);
                page.setGravity(Gravity.CENTER);
                page.setTextColor(Color.WHITE);
                // 64 in AutoUtils width units, applied as pixels.
                page.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(64));
                page.setBackgroundColor(ContextCompat.getColor(GuideAty.this, colors[position]));
                page.setText(words[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages the button shows only at position 2, and its visibility changes
                // only when a page is selected.
                btnExperience.setVisibility(position == words.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void requestData() {

    }

    @Event(R.id.btnExperience)
    private void onClick(View view) {
        // Setting IS_FIRST to false in preferences marks the guide as seen; finish keeps the back
        // key from returning here.
        PreferencesUtils.putBoolean(this, AppConfig.IS_FIRST, false);
        startActivity(MainAty.class, null);
        finish();
    }
}
