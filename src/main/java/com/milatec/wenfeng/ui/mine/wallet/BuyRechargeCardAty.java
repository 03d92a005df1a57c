/*
 * Lists the recharge cards on sale, one page at a time, and orders a card when its row is tapped.
 * Pull-to-refresh and load-more both call Center.recCards with the page held in p, and onComplete
 * tells the replies apart by request URI. An order reply from Center/doBR opens PayAty with the
 * order id and amount, with balance payment switched off.
 */
package com.milatec.wenfeng.ui.mine.wallet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.pay.PayAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

/**
 * 购买充值卡：可购买的充值卡列表，选中一张下单后去付款
 */
public class BuyRechargeCardAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

    @ViewInject(R.id.swipeToLoadRecyclerView)
    SwipeToLoadRecyclerView swipeToLoadRecyclerView;

    private Center center;
    private List<Map<String, String>> list = new ArrayList<>();
    private RechargeCardAdt adapter;
    /**
     * Page last requested. It is 1 after a refresh, goes up by one on each load-more, and steps
     * back when a later page comes back empty, so the next load-more asks for the same page again.
     */
    private int p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("购买充值卡");
        // A null see-code listener puts the shared card adapter into its for-sale mode.
        adapter = new RechargeCardAdt(list, null);
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setAdapter(adapter);
        swipeToLoadRecyclerView.setEmptyView(findViewById(R.id.empty));
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showProgressDialog();
                // Type "2" orders the tapped card by its rec_card_id with an empty amount. The
                // position indexes list directly because the adapter shows that same list.
                center.doBR(application.getUserInfo().get("m_id"), "2", list.get(position).get("rec_card_id"), "", BuyRechargeCardAty.this);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_buy_recharge_card;
    }

    @Override
    protected void initialized() {
        // Every request this screen makes goes through this Center instance.
        center = new Center();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        onRefresh();
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        if (params.getUri().contains("Center/recCards")) {
            List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);
            // Page 1 replaces the list. When a later page comes back empty, p drops back: with
            // pages 1 and 2 loaded, an empty page 3 leaves p at 2.
            if (p == 1) {
                list.clear();
            } else if (ListUtils.isEmpty(dataList)) {
                p--;
                showToast("暂无更多数据");
            }
            list.addAll(dataList);
            adapter.notifyDataSetChanged();
            // Both indicators are stopped because the reply does not record whether a refresh or a
            // load-more started it.
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadMore();
        } else if (params.getUri().contains("Center/doBR")) {
            Map<String, String> map = JSONUtils.parseDataToMap(result);
            Bundle bundle = new Bundle();
            bundle.putInt("type", AppConfig.PAY_CARD_OR_BALANCE);
            bundle.putString("order_id", map.get("rec_order_id"));
            bundle.putString("payTotal", map.get("pay_amounts"));
            bundle.putBoolean("cannotBalancePay", true);
            startActivity(PayAty.class, bundle);
        }
        super.onComplete(params, result);
    }

    @Override
    public void onRefresh() {
        p = 1;
        center.recCards(application.getUserInfo().get("m_id"), String.valueOf(p), this);
    }

    @Override
    public void onLoadMore() {
        p++;
        center.recCards(application.getUserInfo().get("m_id"), String.valueOf(p), this);
    }
}
