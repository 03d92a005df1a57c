/*
 * Shows the goods of one category in a two-column grid, with pull-to-refresh, paging, a popup for
 * switching between subcategories, and four sort tabs. initialized reads the category id from the
 * intent, and requestData asks for that category's info. The category response fills infoList,
 * sets the title and requests goods page 1. Every goods response then replaces goodsList when page
 * is 1 and appends to it otherwise. Sort tabs, the popup choice, refresh and load-more each change
 * sort, goods_cate_id or page, then re-request through the same goods.goodsList call, so these
 * four fields are the shared state.
 */
package com.milatec.wenfeng.ui.classify;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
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
import com.milatec.wenfeng.ui.index.search.SearchInfoAdt;
import com.milatec.wenfeng.ui.lar.LoginAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ClassifyInfoAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {


    @ViewInject(R.id.tvClassify)
    TextView tvClassify;
    @ViewInject(R.id.swipeToLoadRecyclerViewSearchInfo)
    SwipeToLoadRecyclerView swipeToLoadRecyclerViewSearchInfo;
    private PopupWindow popupWindow;
    /**
     * 1-based page of the latest goods request; onLoadMore raises it before requesting, and
     * onComplete lowers it again when a later page comes back empty, so the next load-more asks
     * for the same page.
     */
    private int page;
    private RecyclerView recyclerView;

    /**
     * Sort codes sent to goodsList: tabs 0 to 2 send their index plus one, so tab 0 sends the same
     * code as DEFAULT, while tab 3 switches between ASCE and DESC.
     */
    private final String DEFAULT = "1";
    private final String ASCE = "4";
    private final String DESC = "5";
    /**
     * Filled in onCreate from the resources named commodity_list_sort0 to commodity_list_sort3;
     * index 3 is the tab whose order switches between ascending and descending.
     */
    private TextView textViews[] = new TextView[4];
    /**
     * Given to searchInfoAdt and changed in place by onComplete, followed by notifyDataSetChanged;
     * the click handlers read goods_id from it by position.
     */
    private List<Map<String, String>> goodsList = new ArrayList<>();
    private ClassifyInfoAdt classifyInfoAdt;
    private SearchInfoAdt searchInfoAdt;
    /**
     * Subcategories from the category response; the popup shows them and checkItem reads the
     * chosen entry's goods_cate_id and name by index.
     */
    private List<Map<String, String>> infoList = new ArrayList<>();
    private Goods goods;
    private Cart cart;
    private ImageLoader imageLoader;

    private String field;
    private String goods_cate_id;
    /**
     * Index in infoList of the chosen subcategory, -1 until the user picks one, so a first pick of
     * any index triggers a reload.
     */
    private int choice = -1;

    private String sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.hide();
        for (int i = 0; i < textViews.length; i++) {
            textViews[i] = findViewById(Toolkit.getViewRes(this, "commodity_list_sort" + i));
            // Runs on every pass, but the net effect is only that sort starts as DEFAULT.
            sort = DEFAULT;
            // The listener needs a final copy of the loop index to know which tab it belongs to.
            final int finalI = i;
            textViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTextColorAndSort(finalI);
                }
            });
        }
        // The add-to-cart callback reads the item position from the tapped view's tag, which must
        // hold an Integer. Users who are not logged in are sent to LoginAty instead.
        searchInfoAdt = new SearchInfoAdt(goodsList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config.isLogin()) {
                    startActivity(LoginAty.class, null);
                } else {
                    int position = (int) v.getTag();
                    showProgressDialog();
                    // Quantity is always "1"; the response reaches the Cart/addToCart branch of
                    // onComplete, which shows the server's message.
                    cart.addToCart(application.getUserInfo().get("m_id"), goodsList.get(position).get("goods_id"), "1", ClassifyInfoAty.this);
                }
            }
        });

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        swipeToLoadRecyclerViewSearchInfo.setOnRefreshListener(this);
        swipeToLoadRecyclerViewSearchInfo.setOnLoadMoreListener(this);
        swipeToLoadRecyclerViewSearchInfo.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", goodsList.get(position).get("goods_id"));
                startActivity(GoodsDetailsAty.class, bundle);
            }
        });
        swipeToLoadRecyclerViewSearchInfo.setEmptyView(findViewById(R.id.commodity_list_empty));
        swipeToLoadRecyclerViewSearchInfo.getRecyclerView().setLayoutManager(gridLayoutManager);
        swipeToLoadRecyclerViewSearchInfo.setAdapter(searchInfoAdt);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_classify_info;
    }

    @Override
    protected int getTitlebarResId() {
        return R.id.linlayTitleBar;
    }

    @Override
    protected void initialized() {
        goods = new Goods();
        cart = new Cart();
        goods_cate_id = getIntent().getStringExtra("goods_cate_id");
    }

    @Override
    protected void requestData() {
        showProgressContent();
        goods.getGoodsCateByID(goods_cate_id, this);
    }

    /**
     * Responses are routed by a substring of the request URI.
     */
    @Override
    public void onComplete(RequestParams params, String result) {
        /* 商品列表 */
        if (params.getUri().contains("Goods/goodsList")) {
            List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);
            // Page 1 means a fresh query (refresh, new sort or new subcategory), so old items are
            // dropped before the new ones are added.
            if (page == 1) {
                goodsList.clear();
            } else {
                // An empty later page undoes the increment from onLoadMore and tells the user
                // there is no more data; adding the empty list then changes nothing.
                if (ListUtils.isEmpty(dataList)) {
                    page--;
                    showToast("暂无更多数据");
                }

            }
            goodsList.addAll(dataList);
            searchInfoAdt.notifyDataSetChanged();
            // Both indicators are stopped, because the same branch serves refresh, load-more and
            // direct reloads.
            swipeToLoadRecyclerViewSearchInfo.stopLoadMore();
            swipeToLoadRecyclerViewSearchInfo.stopRefreshing();
        }/* 分类信息 */
        else if (params.getUri().contains("Goods/getGoodsCateByID")) {
            Map<String, String> data = JSONUtils.parseDataToMap(result);
            infoList.clear();
            infoList.addAll(JSONUtils.parseKeyAndValueToMapList(data.get("list")));
            tvClassify.setText(data.get("cate_name"));
            // Loading category info always restarts the goods list from page 1 with the current
            // sort.
            page = 1;
            goods.goodsList(goods_cate_id, "", sort, String.valueOf(page), this);
        }/* 添加到购物车 */
        else if (params.getUri().contains("Cart/addToCart")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
        }
        // The base class's handling runs after whichever branch matched.
        super.onComplete(params, result);
    }

    private void showPopup() {
        // The arrow switches to the unfolded icon while the popup is open; the dismiss listener
        // switches it back.
        tvClassify.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_unfolded, 0);
        // The popup and its horizontal subcategory list are built on the first open and reused
        // after that; notifyData refreshes the highlight on every open.
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popupitem_classify, null);
            recyclerView = view.findViewById(R.id.recyclerViewClassify);
            popupWindow = new PopupWindow(view, AutoUtils.getPercentWidthSize(750), AutoUtils.getPercentHeightSize(90));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tvClassify.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_close, 0);
                }
            });
            classifyInfoAdt = new ClassifyInfoAdt(infoList, choice, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(classifyInfoAdt);
        }
        classifyInfoAdt.notifyData(choice);
        popupWindow.showAsDropDown(tvClassify);
    }


    /**
     * Tapping the already-chosen subcategory does nothing. Otherwise it updates the highlight,
     * switches goods_cate_id and the title to that entry, closes the popup and reloads page 1 with
     * the current sort.
     */
    public void checkItem(int position) {
        if (choice != position) {
            choice = position;
            classifyInfoAdt.notifyData(choice);
            goods_cate_id = infoList.get(choice).get("goods_cate_id");
            popupWindow.dismiss();
            tvClassify.setText(infoList.get(choice).get("name"));
            showProgressDialog();
            page = 1;
            goods.goodsList(goods_cate_id, "", sort, String.valueOf(page), this);
        }
    }

    @Event({R.id.ivBack, R.id.tvClassify})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                ClassifyInfoAty.this.finish();
                break;
            case R.id.tvClassify:
                // Tapping the title toggles the popup.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showPopup();
                }
                break;
        }
    }

    private void setTextColorAndSort(int i) {
        // Every tab is reset first: the tapped one turns red and the others dark, and tab 3 gets
        // the neutral sorting icon, which is replaced below if tab 3 was the one tapped.
        for (int j = 0; j < textViews.length; j++) {
            textViews[j].setTextColor(i == j ? getResources().getColor(R.color.clr_red) : getResources().getColor(R.color.clr_deep_black));
            textViews[j].setCompoundDrawablesWithIntrinsicBounds(0, 0, j == 3 ? R.drawable.icon_sorting : 0, 0);
        }
        // Tab 3 switches ascending to descending, descending to ascending, and any other sort to
        // ascending. For example, from "1" a tap gives "4" with the up icon, a second tap gives
        // "5" with the down icon, and after tab 1 ("2") it starts again at "4".
        if (i == 3) {
            if (TextUtils.equals(sort, ASCE)) {
                Log.e("aaa", "into 升序时的点击");
                sort = DESC;
                textViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sorting_down, 0);
            } else if (TextUtils.equals(sort, DESC)) {
                Log.e("aaa", "into 降序时的点击");
                sort = ASCE;
                textViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sorting_up, 0);
            } else {
                Log.e("aaa", "into 价格先升序");
                sort = ASCE;
                textViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sorting_up, 0);
            }
        } else {
            Log.e("aaa", "into else");
            // Tab 0 gives "1", tab 1 gives "2", tab 2 gives "3".
            sort = String.valueOf(i + 1);
        }
        showProgressDialog();
        // Resetting to page 1 makes onComplete replace the list rather than append to it.
        page = 1;
        goods.goodsList(goods_cate_id, "", sort, String.valueOf(page), this);
    }

    @Override
    public void onRefresh() {
        page = 1;
        goods.goodsList(goods_cate_id, "", sort, String.valueOf(page), this);
    }

    @Override
    public void onLoadMore() {
        // Rolled back in onComplete if this page comes back empty.
        page++;
        goods.goodsList(goods_cate_id, "", sort, String.valueOf(page), this);
    }
}
