/*
 * Shows the member's orders as six swipeable pages under a row of text tabs built in code. Each
 * tab's position also serves as the status string passed to its MyOrderFgt page, so the order of
 * TITLES and the status codes must stay in step. Tapping a tab moves the pager, and the pager's
 * page-change callback recolours the tabs, so both routes end in selectTab.
 */
package com.milatec.wenfeng.ui.mine.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import org.xutils.view.annotation.ViewInject;

/**
 * 我的订单：六个标签各是一个 MyOrderFgt，状态 "0".."5"；extra "index" 选中标签。
 */
public class MyOrderAty extends BaseAty {

	@ViewInject(R.id.linlayTabs)	LinearLayout linlayTabs;
	@ViewInject(R.id.viewPager)	ViewPager viewPager;

	private static final String[] TITLES = {"全部", "待付款", "待发货", "待收货", "待评价", "退款售后"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionTitle.setText("我的订单");

		for (int i = 0; i < TITLES.length; i++) {
			TextView tab = new TextView(this);
			tab.setText(TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(26));
			// The loop index is copied to a final local because the anonymous click listener can
			// only capture effectively final values.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 makes the six tabs share the row's width equally.
			linlayTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}

		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 2, for example, builds a page for status "2", which sits under the
				// third title.
				return new MyOrderFgt(String.valueOf(position));
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The starting tab comes from the "index" extra, or 0 when it is absent. selectTab is
		// called here directly so the tab is coloured even if no page-change callback arrives for
		// the first page.
		int index = getIntent().getIntExtra("index", 0);
		viewPager.setCurrentItem(index);
		selectTab(index);
	}

	/**
	 * Colours the tab at position red and every other tab deep black, so a position outside 0..5
	 * leaves all tabs black.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < linlayTabs.getChildCount(); i++)
			((TextView) linlayTabs.getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.clr_red : R.color.clr_deep_black));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_my_order;
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void requestData() {
	}

	/** MyOrderFgt 收到订单列表后调用 */
	public void reMoveDialog() {
		removeProgressDialog();
	}
}
