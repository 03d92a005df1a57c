/*
 * Shows the member's withdrawable balance, a paged history of withdrawals, and a form to withdraw
 * an amount to a chosen card. requestData asks for getInfo. Its reply stores the user info, shows
 * the balance, then loads page 1 of wdLogs. Tapping the card field fetches myCards and opens a
 * picker whose choice sets u_card_id. A withdraw reply clears the amount and calls getInfo again,
 * so both the balance and the history are reloaded. The page number p is shared by refresh,
 * load-more and the wdLogs reply handling.
 */
package com.milatec.wenfeng.ui.mine.commision;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.NumberUtils;
import cn.zero.android.common.util.StringUtils;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的佣金：可提现余额，提现到银行卡，提现记录
 */
public class MyCommisionAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

    @ViewInject(R.id.tvCommission)
    TextView tvCommission;
    @ViewInject(R.id.etxtAmount)
    EditText etxtAmount;
    @ViewInject(R.id.tvCard)
    TextView tvCard;
    @ViewInject(R.id.swipeToLoadRecyclerView)
    SwipeToLoadRecyclerView swipeToLoadRecyclerView;

    private Center center;
    private List<Map<String, String>> list = new ArrayList<>();
    private CommisionAdt adapter;
    /**
     * Current history page, starting at 1. Refresh sets it to 1 and load-more increments it before
     * the request. It steps back when a later page comes back empty.
     */
    private int p;
    /**
     * Null until a card is picked in the dialog; withdrawing is refused while it is empty.
     */
    private String u_card_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("我的佣金");
        adapter = new CommisionAdt(list);
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setAdapter(adapter);
        swipeToLoadRecyclerView.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_my_commision;
    }

    @Override
    protected void initialized() {
        center = new Center();
    }

    /**
     * The Center/getInfo reply shows the balance and then loads page 1 of the withdrawals.
     */
    @Override
    protected void requestData() {
        showProgressContent();
        center.getInfo(application.getUserInfo().get("m_id"), this);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        if (params.getUri().contains("Center/getInfo")) {
            // Replaces the stored user info with the reply's data, so later reads of m_id and
            // balance use it.
            application.setUserInfo(JSONUtils.parseDataToMap(result));
            tvCommission.setText("¥" + application.getUserInfo().get("balance"));
            onRefresh();
            // Returns before super.onComplete, as the withdraw branch also does; the wdLogs and
            // myCards branches do reach it.
            return;
        } else if (params.getUri().contains("Center/wdLogs")) {
            List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);
            // Page 1 replaces all rows. A later empty page undoes the increment: if page 3 is
            // empty, p goes back to 2, so the next load-more asks for page 3 again. Adding an
            // empty list changes nothing.
            if (p == 1) {
                list.clear();
            } else if (ListUtils.isEmpty(dataList)) {
                p--;
                showToast("暂无更多数据");
            }
            list.addAll(dataList);
            adapter.notifyDataSetChanged();
            // Both spinners are stopped, because the same reply serves refresh and load-more.
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadMore();
        } else if (params.getUri().contains("Center/myCards")) {
            final List<Map<String, String>> cards = JSONUtils.parseDataToMapList(result);
            if (ListUtils.isEmpty(cards)) {
                showToast("请先添加银行卡");
            } else {
                final String[] names = new String[cards.size()];
                for (int i = 0; i < names.length; i++) {
                    String number = cards.get(i).get("card_number");
                    // Builds a label such as "bank 尾号7890" with the same last-four rule as the
                    // card list; a number shorter than four is used whole.
                    names[i] = cards.get(i).get("bank_name") + " 尾号" + number.substring(Math.max(0, number.length() - 4));
                }
                new AlertDialog.Builder(this).setTitle("请选择银行卡").setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes cards and names alike, since names was filled in card
                        // order.
                        u_card_id = cards.get(which).get("u_card_id");
                        tvCard.setText(names[which]);
                    }
                }).show();
            }
        } else if (params.getUri().contains("Center/withdraw")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            etxtAmount.setText("");
            center.getInfo(application.getUserInfo().get("m_id"), this);
            return;
        }
        super.onComplete(params, result);
    }

    @Event({R.id.tvCard, R.id.tvWithdraw})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvCard:
                showProgressDialog();
                center.myCards(application.getUserInfo().get("m_id"), this);
                break;
            case R.id.tvWithdraw:
                String amounts = etxtAmount.getText().toString().trim();
                // The amount is checked first and must be above zero; only then is a card
                // required. The trimmed text is sent as typed.
                if (NumberUtils.toDouble(amounts) <= 0) {
                    showToast("请输入提现金额");
                } else if (StringUtils.isEmpty(u_card_id)) {
                    showToast("请选择银行卡");
                } else {
                    showProgressDialog();
                    center.withdraw(application.getUserInfo().get("m_id"), u_card_id, amounts, this);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, so the reply replaces the list.
        p = 1;
        center.wdLogs(application.getUserInfo().get("m_id"), String.valueOf(p), this);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so the reply handler can tell later pages from page 1.
        p++;
        center.wdLogs(application.getUserInfo().get("m_id"), String.valueOf(p), this);
    }
}
