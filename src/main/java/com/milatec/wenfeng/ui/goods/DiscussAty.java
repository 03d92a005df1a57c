/*
 * Shows the paged comment list for one goods item, with a header that totals its good, medium and
 * bad ratings. requestData and onRefresh ask for page 1 and onLoadMore asks for the next page, all
 * through goods.getGoodsComments with this activity as the callback. onComplete fills the header
 * counts, then replaces or appends to discussList depending on the shared page counter p, and
 * stops both the refresh and the load-more indicators. p is written by the request methods and
 * read back in onComplete, so each response is matched to the page that was last requested.
 */
package com.milatec.wenfeng.ui.goods;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Goods;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

/**
 * 商品详细 评论
 */
public class DiscussAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {
    @ViewInject(R.id.swipeToLoadRecyclerViewDiscuss)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerViewDiscuss;

    private Goods goods;
    private String goods_id;
    /**
     * Current 1-based page number; onComplete steps it back when a later page comes back empty.
     */
    private int p;
    private DiscussAdt discussAdt;
    /**
     * Owned by this activity and handed to discussAdt; it is changed in place and then the adapter
     * is notified, so the list object must not be reassigned.
     */
    private List<Map<String, String>> discussList = new ArrayList<>();
    private View header;
    private TextView tvAllDiscuss, tvGreed, tvMedium, tvBad;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_discuss;
    }

    @Override
    protected void initialized() {
        goods_id = getIntent().getStringExtra("goods_id");
        goods = new Goods();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        p = 1;
        goods.getGoodsComments(goods_id, String.valueOf(p), this);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        Log.e("aa", "goods.speGoodsListspeGoodsList = " + result);
        Map<String, String> data = JSONUtils.parseDataToMap(result);
        Map<String, String> count = JSONUtils.parseKeyAndValueToMap(data.get("count"));
        // The total is the sum of the three counts, e.g. bad 2, better 3, best 10 gives "总评价(15)".
        tvAllDiscuss.setText("总评价(" + (Integer.parseInt(count.get("bad")) + Integer.parseInt(count.get("better")) + Integer.parseInt(count.get("best"))) + ")");
        tvGreed.setText("好评（" + count.get("best") + "）");
        tvMedium.setText("中评（" + count.get("better") + "）");
        tvBad.setText("差评（" + count.get("bad") + "）");
        List<Map<String, String>> dataList = JSONUtils.parseKeyAndValueToMapList(data.get("list"));
        // Page 1 (first load or refresh) replaces the list. On a later empty page p is rolled
        // back, e.g. a load-more from page 2 sets p to 3, gets nothing and returns p to 2, so the
        // next load-more asks for page 3 again.
        if (p == 1) {
            discussList.clear();
        } else if (ListUtils.isEmpty(dataList)) {
            p--;
            showToast("暂无更多数据");
        }
        discussList.addAll(dataList);
        discussAdt.notifyDataSetChanged();

        // Both are stopped because the same callback serves pull-to-refresh and load-more.
        swipeToLoadRecyclerViewDiscuss.stopRefreshing();
        swipeToLoadRecyclerViewDiscuss.stopLoadMore();
        super.onComplete(params, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("评价");
        // Creates the header TextViews that onComplete writes the counts into.
        initHeader();
        
        swipeToLoadRecyclerViewDiscuss.setOnLoadMoreListener(this);
        swipeToLoadRecyclerViewDiscuss.setOnRefreshListener(this);
        discussAdt = new DiscussAdt(discussList);
        swipeToLoadRecyclerViewDiscuss.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerViewDiscuss.setAdapter(discussAdt);
    }

    private void initHeader() {
        // Inflated without a parent, so explicit layout params are set below to make the header
        // span the full width.
        header = getLayoutInflater().inflate(R.layout.header_discuss, null);
        tvAllDiscuss = header.findViewById(R.id.tvAllDiscuss);
        tvGreed = header.findViewById(R.id.tvGreed);
        tvMedium = header.findViewById(R.id.tvMedium);
        tvBad = header.findViewById(R.id.tvBad);

        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        swipeToLoadRecyclerViewDiscuss.addHeaderView(header);
    }

    @Override
    public void onRefresh() {
        p = 1;
        goods.getGoodsComments(goods_id, String.valueOf(p), this);
    }

    @Override
    public void onLoadMore() {
        p++;
        goods.getGoodsComments(goods_id, String.valueOf(p), this);
    }

}
