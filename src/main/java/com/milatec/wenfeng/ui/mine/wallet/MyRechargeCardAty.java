/*
 * Lists the cards the member owns and reveals a card's code once the pay password is given. Paging
 * works as in the buy screen: p holds the page asked of Center.myRecCards, and an empty later page
 * steps it back. A row's see-code button opens a password dialog, and a valid entry calls
 * Center.seeCode. onComplete tells that reply apart by URI and shows the code with a copy action.
 */
package com.milatec.wenfeng.ui.mine.wallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.util.DialogUtil;
import com.milatec.wenfeng.view.RectangleEditTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的充值卡：凭支付密码查看卡密，可复制
 */
public class MyRechargeCardAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

    @ViewInject(R.id.swipeToLoadRecyclerView)
    SwipeToLoadRecyclerView swipeToLoadRecyclerView;

    private Center center;
    private DialogUtil dialogUtil = new DialogUtil();
    private List<Map<String, String>> list = new ArrayList<>();
    private RechargeCardAdt adapter;
    /**
     * Page last requested. onRefresh resets it to 1, onLoadMore raises it, and it is lowered again
     * when a later page comes back empty.
     */
    private int p;
    /**
     * Code from the latest seeCode reply. Each reply overwrites it, so the copy action takes the
     * most recently revealed code.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("我的充值卡");
        adapter = new RechargeCardAdt(list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag is the row position that RechargeCardAdt set at bind time, used
                // here to pick that row's rec_code_id.
                showPayPsdDialog(list.get((Integer) v.getTag()).get("rec_code_id"));
            }
        });
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setAdapter(adapter);
        swipeToLoadRecyclerView.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_my_recharge_card;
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
        if (params.getUri().contains("Center/myRecCards")) {
            List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);
            // Page 1 replaces the rows. For a page after 1, an empty reply shows a toast and steps
            // p back, so the same page is asked for again next time.
            if (p == 1) {
                list.clear();
            } else if (ListUtils.isEmpty(dataList)) {
                p--;
                showToast("暂无更多数据");
            }
            list.addAll(dataList);
            adapter.notifyDataSetChanged();
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadMore();
        } else if (params.getUri().contains("Center/seeCode")) {
            code = JSONUtils.parseDataToMap(result).get("code");
            // DialogUtil keeps the first listener, so the copy reads the field, not a captured code.
            dialogUtil.showCardPWD(this, code, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("code", code));
                    showToast("卡密已复制");
                    dialogUtil.closeCardPWD();
                }
            });
        }
        super.onComplete(params, result);
    }

    /**
     * Asks for the pay password before a code is revealed. rec_code_id is final so the button
     * handler can capture it.
     */
    private void showPayPsdDialog(final String rec_code_id) {
        View view = View.inflate(this, R.layout.dialog_paypsd, null);
        final RectangleEditTextView rectangleEditTextView = view.findViewById(R.id.etxt_paypsd);
        new AlertDialog.Builder(this).setTitle("请输入支付密码").setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pay_pass = rectangleEditTextView.getText().toString().trim();
                        // The field caps input at six digits, so this check passes only a full
                        // six-digit entry and "12345" gets the toast. AlertDialog closes on any
                        // button press, so after the toast the member must tap see-code again.
                        if (pay_pass.length() < 6) {
                            showToast("请输入6位支付密码");
                        } else {
                            showProgressDialog();
                            center.seeCode(application.getUserInfo().get("m_id"), rec_code_id, pay_pass, MyRechargeCardAty.this);
                        }
                    }
                })
                .setNegativeButton("取消", null).create().show();
    }

    @Override
    public void onRefresh() {
        p = 1;
        center.myRecCards(application.getUserInfo().get("m_id"), String.valueOf(p), this);
    }

    @Override
    public void onLoadMore() {
        // p is raised before the request, so the reply handler sees the page that was just asked
        // for.
        p++;
        center.myRecCards(application.getUserInfo().get("m_id"), String.valueOf(p), this);
    }
}
