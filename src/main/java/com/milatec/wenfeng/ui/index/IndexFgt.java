/*
 * Runs the home screen. A header holds a banner, a flipping channel menu, a horizontal hot-goods
 * list and VIP and coupon buttons, a footer holds a pick-up image, and the main list shows
 * sections through `IndexAdt`. Loading is a two-step chain. `requestData` and `onRefresh` call
 * `system.getConfig("3,5")`; its response stores the pick-up page URL (key "3"), shows the footer
 * image (key "5") and then calls `index.index`. That second response refills all four lists. Each
 * later `onResume` re-requests only the index. The header and footer buttons require login first.
 */
package com.milatec.wenfeng.ui.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.banner.ConvenientBanner;
import cn.zero.android.common.view.banner.holder.CBViewHolderCreator;
import cn.zero.android.common.view.navigation.FlipNavigationView;
import cn.zero.android.common.view.navigation.OnNavigationClickListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.Constants;
import com.milatec.wenfeng.interfaces.Index;
import com.milatec.wenfeng.ui.index.search.SearchAty;
import com.milatec.wenfeng.ui.lar.LoginAty;
import com.milatec.wenfeng.ui.loading.HtmlAty;
import com.milatec.wenfeng.ui.mine.coupon.MineCouponAty;
import com.milatec.wenfeng.ui.mine.wallet.WalletAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页
 */
public class IndexFgt extends BaseFragment implements View.OnClickListener, OnItemClickListener, OnRefreshListener
{
    //Data
    private List<Map<String, String>> bannerList = new ArrayList<>();
    /**
     * These four lists are cleared and refilled in place on each index response; the banner, the
     * navigation view and the two adapters read them.
     */
    private List<Map<String, String>> flipList = new ArrayList<>();
    private List<Map<String, String>> hotList = new ArrayList<>();
    private List<Map<String, String>> indexList = new ArrayList<>();
    //ViewHolder
    @ViewInject(R.id.swipeToLoadRecyclerViewIndex)
    SwipeToLoadRecyclerView swipeToLoadRecyclerViewIndex;
    private View header;
    private ConvenientBanner convenientBanner;
    private FlipNavigationView flipNavigationView;
    private RecyclerView recyclerViewHeader;
    private TextView tvHotTitle;
    private ImageView ivVip;
    private ImageView ivCoupon;
    private View footer;
    private ImageView ivDelivery;
    //Adapter and ImageLoader
    private IndexAdt indexAdapter;
    private HotAdt hotAdapter;
    /**
     * Used only for the footer pick-up image, sized from a 750x210 design through `AutoUtils`.
     */
    private ImageLoader imageLoader;
    //Interface
    private Index index;
    private com.milatec.wenfeng.interfaces.System system;
    //Variable
    private boolean isFirst = true;
    /**
     * Set once in `initialized`: the user's "m_id" when logged in, otherwise an empty string.
     */
    private String m_id;
    /**
     * Stays null until the getConfig response arrives, so tapping the pick-up image before then
     * passes a null "url" extra.
     */
    private String getGoodsUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = new ImageLoader();
        ImageOptions options = new ImageOptions.Builder()
                .setSize(AutoUtils.getPercentWidthSize(750), AutoUtils.getPercentWidthSize(210))
                .setLoadingDrawableId(R.drawable.ic_default_730_280)
                .setFailureDrawableId(R.drawable.ic_default_730_280)
                .setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setUseMemCache(true)
                .build();
        imageLoader.setImageOptions(options);

        // This must run before the header and footer are added, and before any response arrives,
        // because it also creates `hotAdapter`, which `onComplete` uses.
        initHeaderAndFooter();

        swipeToLoadRecyclerViewIndex.addHeaderView(header);
        swipeToLoadRecyclerViewIndex.addFooterView(footer);
        swipeToLoadRecyclerViewIndex.setOnRefreshListener(this);
        indexAdapter = new IndexAdt(indexList, getActivity());
        swipeToLoadRecyclerViewIndex.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeToLoadRecyclerViewIndex.setAdapter(indexAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirst) {
            showProgressDialog();
            index.index(m_id, this);
        }
        else {
            isFirst = false;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fgt_index;
    }

    @Override
    protected void initialized() {
        index = new Index();
        system = new com.milatec.wenfeng.interfaces.System();
        // This uses `application` user info, which is read only when `Config.isLogin()` is true.
        m_id = Config.isLogin() ? application.getUserInfo().get("m_id") : "";
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // Starts the load chain; "3,5" asks for the two config keys that `onComplete` reads back.
        system.getConfig("3,5", this);
    }

    @Override
    public void onComplete(RequestParams params, String result)
    {
        // Responses are told apart by a substring of the request URI, and any other URI is
        // ignored; only this branch calls `super.onComplete`, after the second request of the
        // chain.
        if (params.getUri().contains("Index/index")) {
            Log.e("aa","Index/index = " + result);
            Map<String, String> data = JSONUtils.parseDataToMap(result);
            bannerList.clear();
            bannerList.addAll(JSONUtils.parseKeyAndValueToMapList(data.get("adverts")));
            updateBanner();
            flipList.clear();
            flipList.addAll(JSONUtils.parseKeyAndValueToMapList(data.get("channels")));
            updateNavigation();
            // The "goods" object carries both the hot-list title ("spe_name") and its items
            // ("list").
            Map<String, String> goods = JSONUtils.parseKeyAndValueToMap(data.get("goods"));
            tvHotTitle.setText(goods.get("spe_name"));
            hotList.clear();
            hotList.addAll(JSONUtils.parseKeyAndValueToMapList(goods.get("list")));
            hotAdapter.notifyDataSetChanged();
            indexList.clear();
            indexList.addAll(JSONUtils.parseKeyAndValueToMapList(data.get("sections")));
            indexAdapter.notifyDataSetChanged();
            // Ends a pull-to-refresh only after both chained requests have come back.
            swipeToLoadRecyclerViewIndex.stopRefreshing();

            super.onComplete(params, result);
        }
        else if (params.getUri().contains("System/getConfig")) {
            Log.e("aa","System/getConfig = " + result);

            Map<String, String> data = JSONUtils.parseDataToMap(result);

            getGoodsUrl = data.get("3");

            imageLoader.disPlay(ivDelivery, data.get("5"));

            // The index request is sent only from here on the initial load and on refresh, so it
            // always follows the config response.
            index.index(m_id, this);
        }
    }

    private void initHeaderAndFooter() {
        header = View.inflate(getActivity(), R.layout.header_index, null);
        convenientBanner = header.findViewById(R.id.convenientBanner);
        flipNavigationView = header.findViewById(R.id.flipNavigationView);
        recyclerViewHeader = header.findViewById(R.id.recyclerViewHeader);
        tvHotTitle = header.findViewById(R.id.tvHotTitle);
        ivVip = header.findViewById(R.id.ivVip);
        ivCoupon = header.findViewById(R.id.ivCoupon);

        ivVip.setOnClickListener(this);
        ivCoupon.setOnClickListener(this);

        hotAdapter = new HotAdt(hotList, getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The hot-goods list scrolls sideways inside the header.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewHeader.setLayoutManager(linearLayoutManager);
        recyclerViewHeader.setAdapter(hotAdapter);

        footer = View.inflate(getActivity(), R.layout.footer_index, null);
        ivDelivery = footer.findViewById(R.id.ivDelivery);
        ivDelivery.setOnClickListener(this);
    }

    /**
     * 设置Banner
     */
    private void updateBanner() {
        // Pages are set again from `bannerList` on every index response, and `startTurning`
        // rotates them every 5000 ms.
        convenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, bannerList)
                .setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new cn.zero.android.common.view.banner.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        // `i` indexes `bannerList`, so each page jumps with its own "target_rule"
                        // and "param".
                        Constants.skipRule(getActivity(), bannerList.get(i).get("target_rule"), bannerList.get(i).get("param"), false);
                    }
                });
        convenientBanner.startTurning(5000L);
    }

    /**
     * 设置导航
     */
    private void updateNavigation() {
        // Each channel entry is shown from its "icon" and "name" keys; a click jumps by the entry
        // at that position.
        flipNavigationView.setData(flipList, new String[]{"icon", "name"}, new OnNavigationClickListener() {
            @Override
            public void onNavigationClick(int position) {
                Constants.skipRule(getActivity(), flipList.get(position).get("target_rule"), flipList.get(position).get("param"), false);
            }
        }).setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_focused});
    }

    @Event({R.id.ivSearch})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivSearch:
                startActivity(SearchAty.class, null);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        //未登陆
        if (!Config.isLogin()) {
            startActivity(LoginAty.class, null);
        }
        else {
            switch (v.getId()) {
                case R.id.ivDelivery://提货专区
                    // The pick-up page opens in `HtmlAty` with the URL taken from config key "3".
                    Intent intent = new Intent(getActivity(), HtmlAty.class);
                    intent.putExtra("url", getGoodsUrl);
                    intent.putExtra("title", "提货区");
                    startActivity(intent);
                    break;
                case R.id.ivVip://VIP
                    startActivity(WalletAty.class, null);
                    break;
                case R.id.ivCoupon://领取优惠券
                    startActivity(MineCouponAty.class, null);
                    break;
            }
        }
    }

    /**
     * 轮播图Holder view
     */
    private class LocalImageHolderView implements cn.zero.android.common.view.banner.holder.Holder<Map<String, String>> {
        /**
         * Each banner page builds its own view and loader in `createView`, and `UpdateUI` relies
         * on both being set there.
         */
        private ImageView imageView;
        private ImageLoader imageLoader;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader = new ImageLoader();
            // Sized from a 750x300 design; unlike the other loaders, no loading or failure
            // drawable is set.
            ImageOptions options = new ImageOptions.Builder()
                    .setSize(AutoUtils.getPercentWidthSize(750), AutoUtils.getPercentWidthSize(300))
                    .setFadeIn(true)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setUseMemCache(true)
                    .build();
            imageLoader.setImageOptions(options);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, Map<String, String> data) {
            // Each banner entry's image comes from its "abs_url" key.
            imageLoader.disPlay(imageView, data.get("abs_url"));
        }
    }

    /**
     * The main list's item clicks are not handled here; `IndexAdt` sets its own click listeners on
     * each picture.
     */
    @Override
    public void onItemClick(View view, int i) {
    }

    @Override
    public void onRefresh()
    {
        // A refresh restarts the full chain from the config request, so the pick-up URL and image
        // are reloaded too.
        system.getConfig("3,5", this);
    }

}
