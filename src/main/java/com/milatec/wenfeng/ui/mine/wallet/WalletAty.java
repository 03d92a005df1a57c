/*
 * Shows the user's wallet balance and a paged list of balance turnover records, and links to
 * recharge, recharge cards, bank cards and the recharge rules page. Every network response comes
 * back through onComplete, which routes on the request URI. Turnover pages fill recordList, user
 * info refreshes the balance and then reloads page one, and the rules article opens a web page.
 * The page counter p is shared by refresh, load-more and the response handler: refresh sets it to
 * 1, load-more increments it before requesting, and the handler treats p == 1 as a full replace
 * and any other value as an append.
 */
package com.milatec.wenfeng.ui.mine.wallet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.textview.DrawableTopCenterTextView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Article;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.loading.HtmlAty;
import com.milatec.wenfeng.ui.mine.bank.MyBankCardAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class WalletAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Request helpers created in initialized(); every request passes this activity as the
     * callback, so results arrive in onComplete.
     */
    private Center center;
    private Article article;

    @ViewInject(R.id.tvBalance)
    TextView tvBalance;
    @ViewInject(R.id.empty)
    DrawableTopCenterTextView empty;
    @ViewInject(R.id.swipeToLoadRecyclerViewWallet)
    SwipeToLoadRecyclerView swipeToLoadRecyclerViewWallet;

    /**
     * Backing list shared with walletAdt; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<Map<String, String>> recordList = new ArrayList<>();
    private WalletAdt walletAdt;
    /**
     * Page number of the most recent turnover request, starting at 1.
     */
    private int p;
    /**
     * Recharge rules URL cached from the first artInfo response; while it is empty, a click on the
     * rules entry fetches it first.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("我的钱包");

        walletAdt = new WalletAdt(recordList);

//        加载、刷新view
        swipeToLoadRecyclerViewWallet.setOnRefreshListener(this);
        swipeToLoadRecyclerViewWallet.setOnLoadMoreListener(this);
        swipeToLoadRecyclerViewWallet.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerViewWallet.setAdapter(walletAdt);
        swipeToLoadRecyclerViewWallet.setEmptyView(empty);

        // Shows the cached balance from the user info map; it is refreshed from the server only in
        // onRestart.
        tvBalance.setText("¥" + application.getUserInfo().get("balance"));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        showProgressDialog();
        // Returning to this screen, for example after recharging, refetches user info; its
        // response updates the balance and then reloads turnover page 1.
        center.getInfo(application.getUserInfo().get("m_id"), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recharge, menu);
        return super.onCreateOptionsMenu(menu);

    }

    //设置菜单事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_recharge:
                startActivity(RechargeAty.class, null);
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_wallet;
    }

    @Override
    protected void initialized() {
        center = new Center();
        article = new Article();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        p = 1;
        center.balanceTurnover(application.getUserInfo().get("m_id"), String.valueOf(p), "-1", this);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        if (params.getUri().contains("Center/balanceTurnover")) {
            Log.e("aa", "WalletAty = " + result);
            List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);
            if (p == 1) {//   第一次进入或者下拉刷新时
                recordList.clear();
            } else {//   加载更多时
                // An empty page means the end of the list, so p is stepped back and the next
                // load-more asks for the same page number again: p 3 comes back empty, p becomes
                // 2, and the next load-more requests page 3 again.
                if (ListUtils.isEmpty(dataList)) {
                    p--;
                    showToast("暂无更多数据");
                }
            }
            recordList.addAll(dataList);

            walletAdt.notifyDataSetChanged();
            // Both stop calls run for every turnover response, so whichever gesture started the
            // request is ended.
            swipeToLoadRecyclerViewWallet.stopRefreshing();
            swipeToLoadRecyclerViewWallet.stopLoadMore();
            super.onComplete(params, result);
        } else if (params.getUri().contains("Center/getInfo")) {
            // 余额本地化
            application.setUserInfo(JSONUtils.parseDataToMap(result));
            tvBalance.setText("¥" + application.getUserInfo().get("balance"));
            // super.onComplete is not called in this branch; the chained turnover request that
            // follows calls it when its response arrives.
            p = 1;
            center.balanceTurnover(application.getUserInfo().get("m_id"), String.valueOf(p), "-1", this);
        } else if (params.getUri().contains("Article/artInfo")) {
            Log.e("aa", "Article/artInfo = " + result);
            // Stored so that later clicks on the rules entry open the page without another
            // request.
            content = JSONUtils.parseDataToMap(result).get("content");
            Bundle bundle = new Bundle();
            bundle.putString("url", content);
            bundle.putString("flag", "info");
            bundle.putString("title", "充值规则");
            startActivity(HtmlAty.class, bundle);
            super.onComplete(params, result);
        }
    }

    @Event({R.id.tvRechargeRule, R.id.tvMyRechargeCard, R.id.tvMyBankCard})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvMyRechargeCard:
                startActivity(MyRechargeCardAty.class, null);
                break;
//            关于充值
            case R.id.tvRechargeRule:
                if (StringUtils.isEmpty(content)) {
                    showProgressDialog();
                    article.artInfo("", "recharge_rule", this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", content);
                    bundle.putString("flag", "info");
                    bundle.putString("title", "充值规则");
                    startActivity(HtmlAty.class, bundle);
                }
                break;
            case R.id.tvMyBankCard:
                startActivity(MyBankCardAty.class, null);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes onComplete clear recordList before adding, so a refresh replaces
        // the list instead of appending to it.
        p = 1;
        center.balanceTurnover(application.getUserInfo().get("m_id"), String.valueOf(p), "-1", this);
    }

    @Override
    public void onLoadMore() {
        // p is incremented before the response is known; onComplete undoes this if the page comes
        // back empty.
        ++p;
        center.balanceTurnover(application.getUserInfo().get("m_id"), String.valueOf(p), "-1", this);
    }


}
