/*
 * Shows a paged list of goods for the topic whose `spe_id` arrives in the launching intent, with
 * pull-to-refresh and load-more. Every load goes through `goods.speGoodsList` with this activity
 * as the callback. The page counter `p` is reset to 1 by `requestData`, `onRestart` and
 * `onRefresh`, and is raised by `onLoadMore`. `onComplete` replaces the list for page 1, appends
 * for later pages, and steps `p` back when a later page comes back empty. Tapping a row opens
 * goods details for that row's `goods_id`.
 */
package com.milatec.wenfeng.ui.index;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Goods;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.goods.GoodsDetailsAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

/**
 * 专题商品列表
 */
public class FairyTaleWordAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener, OnItemClickListener
{
    //ViewHolder
    @ViewInject(R.id.swipeToLoadRecyclerView)
    SwipeToLoadRecyclerView swipeToLoadRecyclerView;
    //Data
    private List<Map<String, String>> infoList = new ArrayList<>();
    /**
     * Built over `infoList`; `onComplete` changes that same list in place and then calls
     * `notifyDataSetChanged`.
     */
    private FairyTaleWordAdt fairyTaleWordAdt;
    //Interface
    private Goods goods;
    //Variable
    private int p;
    /**
     * Read once in `initialized` from the "spe_id" extra and passed unchanged to every page
     * request.
     */
    private String spe_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        
        fairyTaleWordAdt = new FairyTaleWordAdt(infoList, this);
        swipeToLoadRecyclerView.setOnItemClickListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setAdapter(fairyTaleWordAdt);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this activity reloads from page 1 behind a progress dialog, so the list
        // drops whatever pages were loaded before.
        showProgressDialog();
        p = 1;
        goods.speGoodsList(spe_id, String.valueOf(p), this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_fairy_tale_word;
    }

    @Override
    protected void initialized() {
        // Both `goods` and `spe_id` must be set before any request method runs, since each of them
        // uses both.
        goods = new Goods();
        spe_id = getIntent().getStringExtra("spe_id");
    }

    @Override
    protected void requestData() {
        showProgressContent();

        p = 1;
        goods.speGoodsList(spe_id, String.valueOf(p), this);
    }

    @Override
    public void onComplete(RequestParams params, String result)
    {
        Log.e("aa","goods.speGoodsListspeGoodsList = " + result);
        Map<String, String> data = JSONUtils.parseDataToMap(result);
        tvActionTitle.setText(data.get("spe_name"));
        List<Map<String, String>> dataList = JSONUtils.parseKeyAndValueToMapList(data.get("list"));
        // Example: `p` is 3 after a load-more and the server returns an empty list, so `p` goes
        // back to 2, the toast shows and nothing is added; the next load-more asks for page 3
        // again.
        if (p == 1) {
            infoList.clear();
        }
        else if (ListUtils.isEmpty(dataList)) {//当前页无数据
            --p;
            showToast("暂无更多数据");
        }
        infoList.addAll(dataList);
        fairyTaleWordAdt.notifyDataSetChanged();
        // Both spinners are stopped whichever gesture started the request.
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadMore();

        super.onComplete(params, result);
    }

    @Override
    public void onRefresh() {
        p = 1;
        goods.speGoodsList(spe_id, String.valueOf(p), this);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; `onComplete` undoes it if that page is empty.
        ++p;
        goods.speGoodsList(spe_id, String.valueOf(p), this);
    }

    @Override
    public void onItemClick(View view, int i) {
        Bundle bundle = new Bundle();
        // `i` indexes `infoList` directly, so the clicked position must match the adapter's data
        // order.
        bundle.putString("goods_id", infoList.get(i).get("goods_id"));
        startActivity(GoodsDetailsAty.class, bundle);
    }
}
