/*
 * Shows a two-pane category browser. getAllGoodsCate loads the top-level categories into the left
 * list, and the entry at index choice fills the right list from its _child data, with an optional
 * advert header above it. Tapping a left row updates choice and rebuilds the right side through
 * notifyRight, and tapping the advert passes its target_rule and param to Constants.skipRule.
 * onActivityCreated builds the adapters and header views that onComplete and notifyRight then use.
 */
package com.milatec.wenfeng.ui.classify;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.MapUtils;

import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.Constants;
import com.milatec.wenfeng.interfaces.Goods;
import com.milatec.wenfeng.ui.index.search.SearchAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 分类 **/

public class ClassifyFgt extends BaseFragment implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.lvTypeLeft)
	private ListView lvTypeLeft;
	ClassifyLeftAdt classifyLeftAdt;
	@ViewInject(R.id.lvTypeRight)
	private ListView lvTypeRight;
	ClassifyRightAdt classifyRightAdt;
	private Goods goods;
	List<Map<String, String>> typeLeftList = new ArrayList<Map<String, String>>();
	/**
	 * Index into typeLeftList of the selected category, also handed to classifyLeftAdt for
	 * highlighting.
	 */
	int choice = 0;
	List<Map<String, String>> typeRightList = new ArrayList<Map<String, String>>();
	
	/** 顶部广告图 */
	private ImageView ivHeader;
	private ImageLoader imageLoader;
	
	private String goods_cate_id;
	/**
	 * Advert of the selected category. The header click reads it at click time, so it follows the
	 * latest notifyRight.
	 */
	private Map<String, String> ad;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lvTypeLeft.setOnItemClickListener(this);
		classifyLeftAdt = new ClassifyLeftAdt(typeLeftList, this, choice);
		lvTypeLeft.setAdapter(classifyLeftAdt);
		classifyRightAdt = new ClassifyRightAdt(typeRightList, getActivity());
		lvTypeRight.setAdapter(classifyRightAdt);
		// Built once and reused; notifyRight attaches it or detaches it for each category.
		ivHeader = new ImageView(getActivity());
		ivHeader.setLayoutParams(new AbsListView.LayoutParams(AutoUtils.getPercentWidthSize(540), AutoUtils.getPercentHeightSize(170)));
		Space space = new Space(getActivity());
		space.setLayoutParams(new AbsListView.LayoutParams(AutoUtils.getPercentWidthSize(540), AutoUtils.getPercentHeightSize(20)));
		// The spacer is added once and never removed, so any advert header added later sits below
		// it.
		lvTypeRight.addHeaderView(space);
		imageLoader = new ImageLoader();
		// 设置ImageOptions
		ImageOptions options = new ImageOptions.Builder()
				.setFadeIn(true)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setLoadingDrawableId(R.drawable.ic_default_730_300)
				.setFailureDrawableId(R.drawable.ic_default_730_300)
				.setUseMemCache(true)
				.build();
		imageLoader.setImageOptions(options);
		ivHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reached only while ivHeader is attached, which notifyRight does only when ad is
				// non-empty.
				Constants.skipRule(getActivity(), ad.get("target_rule"), ad.get("param"), false);
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_classify;
	}

	@Override
	protected int getTitlebarResId() {
		return R.id.linlayTitle;
	}

	@Override
	protected void initialized() {
		goods = new Goods();
	}
	
	@Override
	protected void requestData() {
		showProgressContent();
		goods.getAllGoodsCate(this);
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		Log.e("aa", "ClassifyFgt = " + result);
		List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);
		typeLeftList.clear();
		typeLeftList.addAll(dataList);
		// choice is kept across reloads, so the same left item stays selected after a refresh,
		// unless the new list no longer holds it.
		if (choice >= typeLeftList.size()) choice = 0;
		classifyLeftAdt.notifyData(choice);
		// notifyRight reads typeLeftList.get(choice), so it needs at least one entry. An empty
		// response leaves the right list showing its earlier contents.
		if (ListUtils.getSize(typeLeftList) > 0) {
			notifyRight();
		}
		super.onComplete(params, result);
	}

	private void notifyRight() {
		ad = JSONUtils.parseKeyAndValueToMap(typeLeftList.get(choice).get("ad"));
		if (MapUtils.isEmpty(ad)) {
			lvTypeRight.removeHeaderView(ivHeader);
		} else {
			// 避免同一广告图被重复添加为头部
			lvTypeRight.removeHeaderView(ivHeader);
			lvTypeRight.addHeaderView(ivHeader);
			imageLoader.disPlay(ivHeader, ad.get("abs_url"));
		}
		
		typeRightList.clear();
		// The right list is refilled in place, so the adapter built in onActivityCreated stays
		// valid.
		typeRightList.addAll(JSONUtils.parseKeyAndValueToMapList(typeLeftList.get(choice).get("_child")));
		classifyRightAdt.notifyDataSetChanged();
	}

	/**
	 * 点击事件监听
	 * 
	 * @param v
	 *            点击按钮
	 */
	@Event({ R.id.iv_search })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			startActivity(SearchAty.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the row that is already selected does nothing, which avoids rebuilding the
		// header and the right list.
		if (choice != position) {
			choice = position;
			classifyLeftAdt.notifyData(choice);
			notifyRight();
		}
	}
}
