/*
 * Shows the goods matching a search keyword in a two-column grid, paged from the server. The
 * keyword arrives as the "keyword" intent extra. requestData, pull-to-refresh, load-more and the
 * four sort tabs all call goods.goodsList with the shared keyword, sort and page fields.
 * onComplete routes each response by URI: goods pages replace or extend goodsList, and add-to-cart
 * replies show the server message. Tapping an item opens its details, and a cell's cart button
 * adds one unit or opens login first.
 */
package com.milatec.wenfeng.ui.index.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.Toolkit;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Cart;
import com.milatec.wenfeng.interfaces.Goods;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.goods.GoodsDetailsAty;
import com.milatec.wenfeng.ui.lar.LoginAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关键字相关商品信息列表
 */
public class SearchInfoAty extends BaseAty implements OnRefreshListener,OnLoadMoreListener {

    @ViewInject(R.id.swipeToLoadRecyclerViewSearchInfo)
    SwipeToLoadRecyclerView swipeToLoadRecyclerViewSearchInfo;
    @ViewInject(R.id.tvSearchInfo)
    TextView                tvSearchInfo;
    private Goods           goods;
    /**
     * Sort codes for the price tab (index 3): ASCE is sent after the first tap, then DESC and ASCE
     * alternate. Tabs 0 to 2 send "1", "2" and "3".
     */
    private final String ASCE = "4";
    private final String DESC = "5";
    private Cart cart;

    private ImageLoader imageLoader;
    private SearchInfoAdt searchInfoAdt;
    /**
     * The page last requested, starting at 1. Load-more increments it before the request, and
     * onComplete steps it back when a later page comes back empty.
     */
    private int page;

    private String keyword;
    /**
     * Sort tabs, found in onCreate by the resource names commodity_list_sort0 to
     * commodity_list_sort3.
     */
    private TextView[] textViews = new TextView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.hide();
        // keyword is read from the intent in initialized().
        if (!StringUtils.isEmpty(keyword)){
            tvSearchInfo.setText(keyword);
        }
        for (int i = 0; i < textViews.length; i++) {
            textViews[i] = findViewById(Toolkit.getViewRes(this,"commodity_list_sort"+i));
            // A final copy of i is needed so the anonymous listener can capture the tab index.
            final int finalI = i;
            textViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTextColorAndSort(finalI);
                }
            });
        }
        searchInfoAdt = new SearchInfoAdt(goodsList, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Config.isLogin()) {
                    startActivity(LoginAty.class, null);
                } else {
                    // The tag is the position set in SearchInfoAdt.onBindViewHolder and is used to
                    // pick the goods_id. The user id comes from m_id in the stored user info, and
                    // the quantity is always "1".
                    int tag = (int) view.getTag();
                    showProgressDialog();
                    cart.addToCart(application.getUserInfo().get("m_id"), goodsList.get(tag).get("goods_id"), "1", SearchInfoAty.this);
                }
            }
        });
        // Two columns match the adapter's even/odd spacer logic.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        swipeToLoadRecyclerViewSearchInfo.setOnRefreshListener(this);
        swipeToLoadRecyclerViewSearchInfo.setOnLoadMoreListener(this);
        swipeToLoadRecyclerViewSearchInfo.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchInfoAty.this,GoodsDetailsAty.class);
                intent.putExtra("goods_id",goodsList.get(position).get("goods_id"));
                startActivity(intent);
            }
        });
        swipeToLoadRecyclerViewSearchInfo.setEmptyView(findViewById(R.id.commodity_list_empty));
        swipeToLoadRecyclerViewSearchInfo.getRecyclerView().setLayoutManager(gridLayoutManager);
        swipeToLoadRecyclerViewSearchInfo.setAdapter(searchInfoAdt);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_search_info;
    }

    @Override
    protected int getTitlebarResId() {
        return R.id.linlayTitleBar;
    }

    @Override
    protected void initialized() {
        goods = new Goods();
        cart = new Cart();
        keyword = getIntent().getStringExtra("keyword");
    }

    @Override
    protected void requestData() {
        showProgressContent();
        page = 1;
        // The first request uses page 1 and the current sort, which stays "1" until a tab is
        // tapped; the first argument is always empty here.
        goods.goodsList("",keyword,sort,String.valueOf(page),this);
    }

    /**
     * 商品列表集合
     */
    private List<Map<String, String>> goodsList = new ArrayList<>();

    @Override
    public void onComplete(RequestParams params, String result) {
        if (params.getUri().contains("Goods/goodsList")){
            List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);
            // Page 1 (initial load, refresh or a new sort) replaces the list. For a later page, an
            // empty result undoes the increment: if page 3 is empty, page returns to 2, so the
            // next load-more asks for page 3 again.
            if (page == 1){
                goodsList.clear();
            }else if (ListUtils.isEmpty(dataList)){
                page--;
                showToast("暂无更多数据");
            }
            goodsList.addAll(dataList);
            // Both loading indicators are stopped, whichever gesture started the request.
            searchInfoAdt.notifyDataSetChanged();
            swipeToLoadRecyclerViewSearchInfo.stopLoadMore();
            swipeToLoadRecyclerViewSearchInfo.stopRefreshing();
        }else if (params.getUri().contains("Cart/addToCart")){
            // Add-to-cart replies only show the server's message field as a toast.
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
        }

        super.onComplete(params, result);
    }

    @Event({R.id.ivBack, R.id.tvSearchInfo})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSearchInfo:
                // Tapping the keyword bar goes back to the search screen to edit the keyword and
                // closes the results.
                startActivity(SearchAty.class,null);
                finish();
                break;
        }
    }

    /**
     * 排序默认是1
     */
    private String sort = "1";
    private void setTextColorAndSort(int index) {
        // Every tab is reset first: the chosen one turns red and the rest deep black. The price
        // tab gets the neutral sorting icon, so it shows a direction only while selected.
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTextColor(index == i?getResources().getColor(R.color.clr_red):getResources().getColor(R.color.clr_deep_black));
            textViews[i].setCompoundDrawablesWithIntrinsicBounds(0,0,i==3?R.drawable.icon_sorting:0,0);
        }
        // The price tab toggles: from ASCE to DESC with the down icon, from DESC to ASCE with the
        // up icon, and from any other sort to ASCE. Example: with sort "1", tapping price gives
        // "4", tapping again gives "5", tapping tab 1 gives "2", then price gives "4" again.
        if (index == 3){
            if (TextUtils.equals(sort,ASCE)){
                Log.e("aaa", "into 升序时的点击");
                sort = DESC;
                textViews[index].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_sorting_down,0);
            }else if (TextUtils.equals(sort,DESC)){
                Log.e("aaa", "into 降序时的点击");
                sort = ASCE;
                textViews[index].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_sorting_up,0);
            }else {
                Log.e("aaa", "into 价格先升序");
                sort = ASCE;
                textViews[index].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_sorting_up,0);
            }
        }else {
            Log.e("aaa", "into else");
            sort = String.valueOf(index+1);
        }
        showProgressDialog();
        // Any sort change restarts at page 1 so that onComplete replaces the list.
        page = 1;
        goods.goodsList("",keyword,sort,String.valueOf(page),this);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1; the list is cleared only when the response arrives.
        page = 1;
        goods.goodsList("",keyword,sort,String.valueOf(page),this);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so that it matches the page being fetched.
        page++;
        goods.goodsList("",keyword,sort,String.valueOf(page),this);
    }
}
