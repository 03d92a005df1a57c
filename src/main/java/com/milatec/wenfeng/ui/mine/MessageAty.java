/*
 * Paged list of site messages for the logged-in member, with pull-to-refresh and load-more. Each
 * request goes through SiteMessage.messages with the member id and page p. Every response lands in
 * onComplete, which either replaces or extends the list shared with the adapter. requestData,
 * onRestart and onRefresh reset to page 1, and onLoadMore advances p.
 */
package com.milatec.wenfeng.ui.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.textview.DrawableTopCenterTextView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.SiteMessage;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

/*
 *  消息界面
 */
public class MessageAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

	@ViewInject(R.id.swipeToLoadRecyclerViewMessage)
	SwipeToLoadRecyclerView swipeToLoadRecyclerViewMessage;
	@ViewInject(R.id.empty)
	DrawableTopCenterTextView empty;

	private SiteMessage siteMessage;
	/**
	 * This same list instance is handed to the adapter, so it is changed in place and never
	 * reassigned.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private MessageAdt messageAdt;
	/**
	 * Page number sent with each request, starting at 1; it is stepped back when a later page
	 * returns nothing.
	 */
	private int p;//页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionTitle.setText("消息");

		swipeToLoadRecyclerViewMessage.setOnRefreshListener(this);
		swipeToLoadRecyclerViewMessage.setOnLoadMoreListener(this);
		messageAdt = new MessageAdt(list, this);
		swipeToLoadRecyclerViewMessage.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
		swipeToLoadRecyclerViewMessage.setAdapter(messageAdt);

		swipeToLoadRecyclerViewMessage.setEmptyView(empty);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		showProgressDialog();
		// Reloads from page 1 each time the activity comes back to the foreground after being
		// stopped.
		p = 1;
		siteMessage.messages(application.getUserInfo().get("m_id"),String.valueOf(p),this);

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_message;
	}

	@Override
	protected void initialized() {
		siteMessage = new SiteMessage();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		p = 1;
		siteMessage.messages(application.getUserInfo().get("m_id"),String.valueOf(p),this);

	}

	@Override
	public void onComplete(RequestParams params, String result) {
		Log.e("aa","MessageAty = "+result);

		List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);
		// Page 1 replaces the list. An empty later page rolls p back: an empty page 3 sets p to 2,
		// so the next load-more asks for page 3 again.
		if (p==1){
			list.clear();
		}else if (ListUtils.isEmpty(dataList)){
			p--;
			showToast("暂无更多数据");
		}
		list.addAll(dataList);
		messageAdt.notifyDataSetChanged();

		// Both indicators are stopped because one handler serves the responses to refresh and to
		// load-more.
		swipeToLoadRecyclerViewMessage.stopRefreshing();
		swipeToLoadRecyclerViewMessage.stopLoadMore();

		super.onComplete(params, result);
	}

	@Override
	public void onRefresh() {
		p = 1;
		siteMessage.messages(application.getUserInfo().get("m_id"),String.valueOf(p),this);
	}

	@Override
	public void onLoadMore() {
		p++;
		siteMessage.messages(application.getUserInfo().get("m_id"),String.valueOf(p),this);
	}
}
