/*
 * Lists the member's bank cards, opens the card editor with a card's id when its row is tapped,
 * and deletes a card after confirmation. The first load, pull-to-refresh and returning to the
 * screen all call myCards with the member id taken from the application's user info. onComplete
 * tells the replies apart by URL. A myCards reply replaces the rows; a delCard reply shows the
 * server message and asks for the list again. center is created in initialized() and must exist
 * before any request is sent.
 */
package com.milatec.wenfeng.ui.mine.bank;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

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
 * 我的银行卡：点击编辑，删除，添加
 */
public class MyBankCardAty extends BaseAty implements OnRefreshListener {

    @ViewInject(R.id.swipeToLoadRecyclerView)
    SwipeToLoadRecyclerView swipeToLoadRecyclerView;

    private Center center;
    /**
     * The same instance is handed to the adapter. It is cleared and refilled rather than replaced,
     * so the adapter keeps seeing the current rows.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private BankCardAdt adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("我的银行卡");
        adapter = new BankCardAdt(list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card id is read when the delete view is tapped, using the position tag, and
                // kept final so the dialog callback can use it.
                final String u_card_id = list.get((Integer) v.getTag()).get("u_card_id");
                showDialog("提示", "确定删除该银行卡吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        // The reply comes back to onComplete under the delCard URL, which then
                        // reloads the list.
                        center.delCard(application.getUserInfo().get("m_id"), u_card_id, MyBankCardAty.this);
                    }
                }, null);
            }
        });
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setAdapter(adapter);
        swipeToLoadRecyclerView.setEmptyView(findViewById(R.id.empty));
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // Passing u_card_id opens the editor for this card; the add button below opens the
                // same screen with no bundle.
                bundle.putString("u_card_id", list.get(position).get("u_card_id"));
                startActivity(AddBankCardAty.class, bundle);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        showProgressDialog();
        // Runs when the user comes back from another screen, such as the card editor, so added or
        // edited cards appear.
        onRefresh();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_my_bank_card;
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
        // Replies are matched by a substring of the request URI; any other URI only reaches
        // super.onComplete.
        if (params.getUri().contains("Center/myCards")) {
            list.clear();
            list.addAll(JSONUtils.parseDataToMapList(result));
            adapter.notifyDataSetChanged();
            // Stops the pull-to-refresh spinner once the new rows are in.
            swipeToLoadRecyclerView.stopRefreshing();
        } else if (params.getUri().contains("Center/delCard")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            // Reloads from the server after a delete instead of removing the row locally.
            onRefresh();
        }
        super.onComplete(params, result);
    }

    @Event(R.id.tvAddBankCard)
    private void onViewClicked(View view) {
        startActivity(AddBankCardAty.class, null);
    }

    @Override
    public void onRefresh() {
        center.myCards(application.getUserInfo().get("m_id"), this);
    }
}
