/*
 * Pages through the members the current user has invited. requestData and pull-to-refresh load
 * page 1 through myInvites, and scrolling to the end loads the next page. Every reply goes to
 * onComplete, which replaces or extends the list shared with MemberAdt.
 */
package com.milatec.wenfeng.ui.mine.member;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的会员：我邀请的会员
 */
public class MineMemberAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

    @ViewInject(R.id.swipeToLoadRecyclerView)
    SwipeToLoadRecyclerView swipeToLoadRecyclerView;

    private Center center;
    private List<Map<String, String>> list = new ArrayList<>();
    private MemberAdt adapter;
    /**
     * Current page, starting at 1; it is set by onRefresh, raised by onLoadMore and lowered when a
     * later page is empty.
     */
    private int p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("我的会员");
        adapter = new MemberAdt(list);
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setAdapter(adapter);
        swipeToLoadRecyclerView.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_mine_member;
    }

    @Override
    protected void initialized() {
        center = new Center();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        onRefresh();
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        // Every reply is treated as a myInvites page, since this screen sends no other request.
        List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);
        // Page 1 replaces the rows. If page 4 comes back empty, p returns to 3, so the next scroll
        // asks for page 4 again.
        if (p == 1) {
            list.clear();
        } else if (ListUtils.isEmpty(dataList)) {
            p--;
            showToast("暂无更多数据");
        }
        list.addAll(dataList);
        adapter.notifyDataSetChanged();
        // Both spinners stop, whichever action started the request.
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadMore();
        super.onComplete(params, result);
    }

    @Override
    public void onRefresh() {
        p = 1;
        // The member id comes from the application's stored user info.
        center.myInvites(application.getUserInfo().get("m_id"), String.valueOf(p), this);
    }

    @Override
    public void onLoadMore() {
        p++;
        center.myInvites(application.getUserInfo().get("m_id"), String.valueOf(p), this);
    }
}
