/*
 * Shows one goods item: a picture banner, price, name, preview comments, an HTML description and a
 * cart badge, plus a quantity stepper, add-to-cart and share. goods.detail is requested at start,
 * on every restart and after each add-to-cart, and onComplete tells responses apart by request
 * URI. A detail response repopulates every view and the share fields. An add-to-cart response
 * stores the server message and refetches detail, and the message is toasted once that refresh
 * arrives, so the badge and the toast appear together. State shared across these steps is m_id,
 * number, message and the share_* fields, which share() reads.
 */
package com.milatec.wenfeng.ui.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.banner.ConvenientBanner;
import cn.zero.android.common.view.banner.holder.CBViewHolderCreator;
import cn.zero.android.common.view.banner.listener.OnItemClickListener;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.share.listener.OnShareListener;
import com.milatec.share.platform.ShareMedia;
import com.milatec.share.platform.MilaTecShareApi;
import com.milatec.share.share.OneKeyShare;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Cart;
import com.milatec.wenfeng.interfaces.Goods;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.MainAty;
import com.milatec.wenfeng.ui.lar.LoginAty;
import com.milatec.wenfeng.view.MyScrollView;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 商品详细 页面
 */
public class GoodsDetailsAty extends BaseAty {
    @ViewInject(R.id.convenientBanner)
    ConvenientBanner convenientBanner;
    @ViewInject(R.id.linlvDiscuss)
    LinearListView linlvDiscuss;
    @ViewInject(R.id.tvMore)
    TextView tvMore;
    @ViewInject(R.id.tvGoodsName)
    TextView tvGoodsName;
    @ViewInject(R.id.tvPrice)
    TextView tvPrice;
    @ViewInject(R.id.tvOldPrice)
    TextView tvOldPrice;
    @ViewInject(R.id.webView)
    WebView webView;
    @ViewInject(R.id.tvGoodsNum)
    TextView tvGoodsNum;
    @ViewInject(R.id.myScrollView)
    MyScrollView myScrollView;
    @ViewInject(R.id.fralayTop)
    FrameLayout fralayTop;
    @ViewInject(R.id.tvTitle)
    TextView tvTitle;
    @ViewInject(R.id.tvBadge)
    TextView tvBadge;

    private Goods goods;
    private Cart cart;
    private List<Map<String, String>> discussList = new ArrayList<>();
    private List<Map<String, String>> bannerList = new ArrayList<>();
    private GoodsDetailsDiscussAdt goodsDetailsDiscussAdt;
    /**
     * m_id stays null while logged out and is reread in onRestart; message holds the add-to-cart
     * reply until the next detail response shows it.
     */
    private String goods_id, m_id, message;
    /**
     * Quantity sent to addToCart; ivReduce keeps it at 1 or more.
     */
    private int number = 1;
    private OneKeyShare oneKeyShare;
    /**
     * Filled from each detail response; share() uses whatever values are current.
     */
    private String share_url, share_cover, share_title, share_content;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_goods_details;
    }

    @Override
    protected void initialized() {
        goods = new Goods();
        cart = new Cart();
        goods_id = getIntent().getStringExtra("goods_id");
        if (Config.isLogin()) {
            m_id = application.getUserInfo().get("m_id");
        }
    }

    @Override
    protected void requestData() {
        showProgressContent();
        goods.detail(m_id, goods_id, this);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        // Goods and Cart requests both report to this callback, so the request URI decides which
        // branch runs.
        if (params.getUri().contains("Goods/detail")) {
            Log.e("aa", "Goods/detail = " + result);
            Map<String, String> data = JSONUtils.parseDataToMap(result);

            // Cleared and refilled rather than replaced, because the banner and the comment
            // adapter keep these same list objects.
            bannerList.clear();
            bannerList.addAll(JSONUtils.parseKeyAndValueToMapList(data.get("pictures")));
            updateBanner();

            discussList.clear();
            discussList.addAll(JSONUtils.parseKeyAndValueToMapList(data.get("comments")));
            goodsDetailsDiscussAdt.notifyDataSetChanged();
            webView.loadDataWithBaseURL("", data.get("goods_desc"), "text/html", "UTF-8", null);

            String comm_count = data.get("comm_count");
            // The link is shown only when the server total exceeds the previews sent, e.g.
            // comm_count "12" with 3 previews shows "查看更多评论（12）", while "3" with 3 previews hides
            // it.
            if (!StringUtils.isEmpty(comm_count) && !comm_count.equals("0") && ListUtils.getSize(discussList) < Integer.parseInt(comm_count)) {
                tvMore.setVisibility(View.VISIBLE);
                tvMore.setText("查看更多评论（" + comm_count + "）");
            } else {
                tvMore.setVisibility(View.GONE);
            }
            String carts = data.get("carts");
            // An empty value or "0" hides the badge.
            if (!StringUtils.isEmpty(carts) && !carts.equals("0")) {
                tvBadge.setVisibility(View.VISIBLE);
                tvBadge.setText(carts);
            } else {
                tvBadge.setVisibility(View.GONE);
            }

            tvPrice.setText(data.get("price"));
            String market_price = data.get("market_price");
            // The market price is shown with a "¥" prefix and struck through (the paint flag is
            // set in onCreate); an empty value hides it.
            if (StringUtils.isEmpty(market_price)) {
                tvOldPrice.setVisibility(View.GONE);
            } else {
                tvOldPrice.setVisibility(View.VISIBLE);
                tvOldPrice.setText("¥" + market_price);
            }
            tvGoodsName.setText(data.get("goods_name"));

            share_url = data.get("share_url");
            share_cover = data.get("share_cover");
            share_title = data.get("share_title");
            share_content = data.get("share_content");

            super.onComplete(params, result);

            // Shown once after the reload and then cleared, so later detail reloads such as
            // onRestart do not repeat it.
            if (!StringUtils.isEmpty(message)) {
                showToast(message);
                message = "";
            }
        } else if (params.getUri().contains("Cart/addToCart")) {
            // The detail refetch below updates the cart badge and then shows this message.
            message = JSONUtils.parseKeyAndValueToMap(result).get("message");
            goods.detail(m_id, goods_id, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fralayTop stands in for the hidden action bar and is faded by the scroll listener below.
        mActionBar.hide();
        oneKeyShare = new OneKeyShare(this);
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // The adapter keeps discussList, which onComplete refills in place.
        goodsDetailsDiscussAdt = new GoodsDetailsDiscussAdt(discussList, this);
        linlvDiscuss.setAdapter(goodsDetailsDiscussAdt);

        myScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Fade range is the banner height minus the top bar height, e.g. 750 - 150 = 600;
                // at t = 300 the alpha is 300 / 600 * 255 = 127 with no title, and from t = 600
                // the bar is opaque and titled.
                int totalHeight = convenientBanner.getHeight() - fralayTop.getHeight();

                if (t < totalHeight) {
                    int bgAlpha = (int) ((float) t / totalHeight * 255);
                    fralayTop.getBackground().setAlpha(bgAlpha);
                    tvTitle.setText("");
                } else {
                    fralayTop.getBackground().setAlpha(255);
                    tvTitle.setText("商品详情");
                }
                // At the top, or when t is negative, the bar is made fully transparent.
                if (t <= 0) {
                    fralayTop.getBackground().setAlpha(0);
                }
            }
        });
        myScrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to the share library's handler.
        MilaTecShareApi.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The user may have logged in through LoginAty opened from this screen, so m_id is reread
        // before the detail is refetched.
        if (Config.isLogin()) {
            m_id = application.getUserInfo().get("m_id");
        }
        showProgressDialog();
        goods.detail(m_id, goods_id, this);
    }

    @Override
    public void onError(Map<String, String> error) {
        super.onError(error);
        // An error whose message contains "不存在" (does not exist) closes the screen.
        if (error.get("message").contains("不存在")) {
            finish();
        }
    }

    /**
     * Runs on every detail response, rebuilding the pages from bannerList and auto-turning every
     * 5000 ms; item clicks do nothing.
     */
    private void updateBanner() {
        convenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, bannerList)
                .setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                    }
                });

        convenientBanner.startTurning(5000);
    }

    @Event(value = {R.id.ivBack, R.id.fbtnJoinCart, R.id.ivReduce, R.id.ivPlus, R.id.tvMore, R.id.ivShare, R.id.linlayCart})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivReduce:
                if (number > 1) {
                    number--;
                    tvGoodsNum.setText(String.valueOf(number));
                }
                break;
            case R.id.ivPlus:
                number++;
                tvGoodsNum.setText(String.valueOf(number));
                break;
            case R.id.tvMore:
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", goods_id);
                startActivity(DiscussAty.class, bundle);
                break;
            case R.id.ivShare:
                share();
                break;
            case R.id.linlayCart:
                // Logged-out users are sent to LoginAty; otherwise MainAty is opened with an
                // "index" extra of 2.
                if (!Config.isLogin()) {
                    startActivity(LoginAty.class, null);
                } else {
                    bundle = new Bundle();
                    bundle.putInt("index", 2);
                    startActivity(MainAty.class, bundle);
                }
                break;
            case R.id.fbtnJoinCart:
                // Needs a logged-in m_id; the reply comes back to onComplete's Cart/addToCart
                // branch.
                if (!Config.isLogin()) {
                    startActivity(LoginAty.class, null);
                } else {
                    showProgressDialog();
                    cart.addToCart(m_id, goods_id, String.valueOf(number), this);
                }
                break;
        }
    }


    /**
     * Banner page holder: createView builds an ImageView and a loader sized 750 in AutoUtils
     * percent-width units, and UpdateUI loads the picture's "abs_url" into it.
     */
    private class LocalImageHolderView implements cn.zero.android.common.view.banner.holder.Holder<Map<String, String>> {
        private ImageView imageView;
        private ImageLoader imageLoader;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            imageLoader = new ImageLoader();
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(AutoUtils.getPercentWidthSize(750), AutoUtils.getPercentWidthSize(750))
                    .setFadeIn(true)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setUseMemCache(true)
                    .build();
            imageLoader.setImageOptions(imageOptions);

            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, Map<String, String> data) {
            imageLoader.disPlay(imageView, data.get("abs_url"));
        }
    }

    //分享
    public void share() {
        // Shares to QQ, QZone, WeChat and WeChat Moments with the share_* values from the latest
        // detail response, and shows a toast on success, failure or cancel.
        oneKeyShare
                .setPlatformList(ShareMedia.QQ, ShareMedia.QZone, ShareMedia.Wechat
                        , ShareMedia.WechatMoments)
                .setUrl(share_url, share_title, share_content,
                        share_cover)
                .setListener(new OnShareListener() {
                    @Override
                    public void onStart(String platform) {

                    }

                    @Override
                    public void onSuccess(String platform) {
                        showToast("分享到" + platform + "成功");
                    }

                    @Override
                    public void onError(String platform, Throwable throwable) {
                        showToast("分享到" + platform + "失败");
                    }

                    @Override
                    public void onCancel(String platform) {
                        showToast("取消对" + platform + "的分享");
                    }
                })
                .showText(false).showCancel(false).show();
    }

}
