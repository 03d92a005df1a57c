/*
 * Robolectric tests that drive the shop's browsing screens against the local backend from Backend,
 * checking what each screen shows, which screen it starts and with what extras. Every test begins
 * from the server's start state through setUp, then opens screens, taps views and settles the main
 * looper so replies are handled before it asserts. Started screens are read one at a time from the
 * activity's queue of started intents.
 */
package com.milatec.wenfeng;

import static com.milatec.wenfeng.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milatec.wenfeng.config.Constants;
import com.milatec.wenfeng.ui.MainAty;
import com.milatec.wenfeng.ui.classify.ClassifyInfoAty;
import com.milatec.wenfeng.ui.goods.DiscussAty;
import com.milatec.wenfeng.ui.goods.GoodsDetailsAty;
import com.milatec.wenfeng.ui.index.FairyTaleWordAty;
import com.milatec.wenfeng.ui.index.search.SearchAty;
import com.milatec.wenfeng.ui.index.search.SearchInfoAty;
import com.milatec.wenfeng.ui.lar.LoginAty;
import com.milatec.wenfeng.ui.lar.RegisterFirstAty;
import com.milatec.wenfeng.ui.loading.GuideAty;
import com.milatec.wenfeng.ui.loading.HtmlAty;
import com.milatec.wenfeng.ui.mine.coupon.MineCouponAty;
import com.milatec.wenfeng.ui.mine.wallet.BuyRechargeCardAty;
import com.milatec.wenfeng.ui.mine.wallet.WalletAty;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    @Before
    public void setUp() {
        // Starts the server once per JVM, or resets it, so each test sees the same start data.
        start();
    }

    /**
     * Depth-first search for the first TextView whose text equals text, checking a view before its
     * children. Returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Returns the parent of the matching text view, which is the row to tap. The text must be
     * present, or this throws.
     */
    private static View row(View root, String text) {
        return (View) find(root, text).getParent();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static RecyclerView list(Activity a, int id) {
        return ((SwipeToLoadRecyclerView) a.findViewById(id)).getRecyclerView();
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /**
     * Scrolls the row into place and settles so a holder is laid out for it, because
     * findViewHolderForAdapterPosition returns null for rows that are not on screen.
     */
    private static View item(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        settle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView rv, int position) {
        return text(item(rv, position).findViewById(R.id.tvGoodsName));
    }

    private static void more(RecyclerView rv) {
        rv.scrollBy(0, -1); // back a little, so a list already at its end scrolls down again
        // A large downward scroll reaches the end of the list and triggers its load-more request,
        // which settle then lets finish.
        rv.scrollBy(0, 5000);
        settle();
    }

    /**
     * Robolectric removes the next started activity from the queue as it is read, so each call
     * checks the following start. The class name must match screen.
     */
    private static Intent next(Activity a, Class<?> screen) {
        Intent intent = Backend.next(a);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String opened(Activity a, Class<?> screen, String key) {
        return next(a, screen).getStringExtra(key);
    }

    private static Bundle extra(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    @Test
    public void homeShowsIndexAndEntriesNeedLogin() {
        MainAty main = open(MainAty.class, null);
        assertEquals(3, ((ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0)).getAdapter().getCount());
        assertEquals("热销推荐", text(main, R.id.tvHotTitle));
        RecyclerView hot = main.findViewById(R.id.recyclerViewHeader);
        // The hot list holds seven items, and tapping its first goods row opens details for goods
        // 1.
        assertEquals(7, count(hot));
        tap(row(hot, "西湖龙井茶 250g"));
        assertEquals("1", opened(main, GoodsDetailsAty.class, "goods_id"));
        tap(row(main.findViewById(R.id.flipNavigationView), "搜红茶"));
        assertEquals("红茶", opened(main, SearchInfoAty.class, "keyword"));
        RecyclerView index = list(main, R.id.swipeToLoadRecyclerViewIndex);
        // The index list counts 1 + 3 + 1 adapter items. Item 1 is a goods row whose first image
        // opens goods 7.
        assertEquals(1 + 3 + 1, count(index));
        tap(item(index, 1).findViewById(R.id.imageView1));
        assertEquals("7", opened(main, GoodsDetailsAty.class, "goods_id"));
        // The VIP entry needs a signed-in member and sends a guest to LoginAty. After login, the
        // coupon entry opens directly.
        tap(main, R.id.ivVip);
        next(main, LoginAty.class);
        login("13800000001");
        tap(main, R.id.ivCoupon);
        next(main, MineCouponAty.class);
        // Scrolling to item 4 reaches the last index item before the delivery entry is tapped.
        item(index, 4);
        tap(main, R.id.ivDelivery);
        assertEquals("http://m.shop.example/delivery.html", opened(main, HtmlAty.class, "url"));
    }

    @Test
    public void skipRulesOpenTheirScreensAndGuardWallet() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Class<?>[] screens = {HtmlAty.class, GoodsDetailsAty.class, HtmlAty.class, ClassifyInfoAty.class, FairyTaleWordAty.class,
                SearchInfoAty.class, RegisterFirstAty.class, LoginAty.class, LoginAty.class};
        String[] keys = {"url", "goods_id", "url", "goods_cate_id", "spe_id", "keyword"};
        // Rule codes "1" to "9" go with params "p0" to "p8", and only the first call passes true.
        // The first six rules put the param under the key at the same index. Rules 1 and 3 also
        // set flag, and rule 7 sets isRegister.
        for (int i = 0; i < 9; i++) {
            Constants.skipRule(a, String.valueOf(i + 1), "p" + i, i == 0);
            Intent intent = next(a, screens[i]);
            if (i < 6) assertEquals("p" + i, intent.getStringExtra(keys[i]));
            if (i == 0 || i == 2) assertEquals(i == 0 ? "advert" : "info", intent.getStringExtra("flag"));
            if (i == 6) assertTrue(intent.getBooleanExtra("isRegister", false));
        }
        // Before login, rules 8 and 9 led to LoginAty. Once signed in, they open the recharge-card
        // and wallet screens.
        login("13800000001");
        Constants.skipRule(a, "8", "", false);
        next(a, BuyRechargeCardAty.class);
        Constants.skipRule(a, "9", "", false);
        next(a, WalletAty.class);
    }

    @Test
    public void searchRefusesEmptyKeepsHistoryOnceAndOpensResults() {
        SearchAty s = open(SearchAty.class, null);
        tap(s, R.id.tvSearch);
        assertEquals("请填写搜索关键字", toast());
        assertNotNull(find(s.findViewById(R.id.search_hot), "龙井"));
        assertEquals(View.GONE, s.findViewById(R.id.linlayHistory).getVisibility());
        // The same keyword is searched twice, and each search closes the search screen, yet the
        // history shows the keyword once.
        for (int i = 0; i < 2; i++) {
            s = open(SearchAty.class, null);
            ((EditText) s.findViewById(R.id.search_key)).setText("绿茶");
            tap(s, R.id.tvSearch);
            assertEquals("绿茶", opened(s, SearchInfoAty.class, "keyword"));
            assertTrue(s.isFinishing());
        }
        s = open(SearchAty.class, null);
        ViewGroup history = s.findViewById(R.id.search_history);
        assertEquals(1, history.getChildCount());
        tap(find(history, "绿茶"));
        assertEquals("绿茶", opened(s, SearchInfoAty.class, "keyword"));
        s = open(SearchAty.class, null);
        // Clearing history hides the section, and it stays hidden when the screen is opened again.
        tap(s, R.id.search_delete);
        assertEquals(View.GONE, s.findViewById(R.id.linlayHistory).getVisibility());
        s = open(SearchAty.class, null);
        assertEquals(View.GONE, s.findViewById(R.id.linlayHistory).getVisibility());
    }

    @Test
    public void searchResultsSortLoadMoreAndAskLogin() {
        SearchInfoAty a = open(SearchInfoAty.class, extra("keyword", "茶"));
        RecyclerView rv = list(a, R.id.swipeToLoadRecyclerViewSearchInfo);
        assertEquals(6, count(rv));
        // The first sort puts the glass cup first, and a load-more then brings the list from 6
        // rows to 9.
        tap(a, R.id.commodity_list_sort1);
        assertEquals("双层玻璃茶杯", name(rv, 0));
        more(rv);
        assertEquals(9, count(rv));
        // Adding to cart as a guest starts LoginAty instead of adding the item.
        tap(item(rv, 0).findViewById(R.id.ibtnAddCart));
        next(a, LoginAty.class);
        tap(item(rv, 0));
        assertEquals("10", opened(a, GoodsDetailsAty.class, "goods_id"));
    }

    @Test
    public void categoriesShowBothListsAndOpenCategoryGoods() {
        Bundle b = new Bundle();
        // Extra index 1 opens the main screen on its category tab.
        b.putInt("index", 1);
        MainAty main = open(MainAty.class, b);
        ListView left = main.findViewById(R.id.lvTypeLeft), right = main.findViewById(R.id.lvTypeRight);
        assertEquals(2, left.getAdapter().getCount());
        assertEquals(2, right.getHeaderViewsCount());
        tap(row(right, "全部"));
        assertEquals("11", opened(main, ClassifyInfoAty.class, "goods_cate_id"));
        tap(right.getChildAt(1));
        assertEquals("1", opened(main, FairyTaleWordAty.class, "spe_id"));
        // Choosing the second left category changes the right list from two headers to one and
        // shows that category's own rows.
        left.performItemClick(left.getChildAt(1), 1, 1);
        settle();
        assertEquals(1, right.getHeaderViewsCount());
        assertNotNull(find(right, "零食"));
        tap(main, R.id.iv_search);
        next(main, SearchAty.class);
    }

    @Test
    public void categoryGoodsSwitchSiblingSortAndAddToCart() throws Exception {
        login("13800000001");
        ClassifyInfoAty a = open(ClassifyInfoAty.class, extra("goods_cate_id", "111"));
        assertEquals("绿茶", text(a, R.id.tvClassify));
        RecyclerView rv = list(a, R.id.swipeToLoadRecyclerViewSearchInfo);
        assertEquals(2, count(rv));
        // The title opens a popup of sibling categories. Picking one retitles the screen and
        // reloads its goods.
        tap(a, R.id.tvClassify);
        tap(find(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), "乌龙茶"));
        assertEquals("乌龙茶", text(a, R.id.tvClassify));
        assertEquals("安溪铁观音茶 250g", name(rv, 0));
        tap(a, R.id.commodity_list_sort2);
        assertEquals("武夷大红袍茶 200g", name(rv, 0));
        tap(item(rv, 0).findViewById(R.id.ibtnAddCart));
        assertEquals("已加入购物车", toast());
        // The cart is checked in the server's own data: its first entry is goods 4, the row tapped
        // under the second sort.
        assertEquals("4", server().db.getJSONArray("cart").getJSONObject(0).getString("goods_id"));
    }

    @Test
    public void goodsDetailShowsItemAndAddsToCart() {
        login("13800000001");
        GoodsDetailsAty a = open(GoodsDetailsAty.class, extra("goods_id", "1"));
        assertEquals("128.00", text(a, R.id.tvPrice));
        assertEquals("¥168.00", text(a, R.id.tvOldPrice));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.linlvDiscuss)).getChildCount());
        assertEquals("查看更多评论（4）", text(a, R.id.tvMore));
        // One reduce tap and two plus taps come before the add, after which the cart badge reads
        // 3.
        tap(a, R.id.ivReduce);
        tap(a, R.id.ivPlus);
        tap(a, R.id.ivPlus);
        tap(a, R.id.fbtnJoinCart);
        assertEquals("已加入购物车", toast());
        assertEquals("3", text(a, R.id.tvBadge));
        tap(a, R.id.tvMore);
        assertEquals("1", opened(a, DiscussAty.class, "goods_id"));
        tap(a, R.id.linlayCart);
        assertEquals(2, next(a, MainAty.class).getIntExtra("index", 0));
        // An unknown goods id shows the missing-goods toast and closes the screen.
        a = open(GoodsDetailsAty.class, extra("goods_id", "99"));
        assertEquals("该商品不存在或已下架", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void commentsShowCountsAndList() {
        DiscussAty a = open(DiscussAty.class, extra("goods_id", "1"));
        assertEquals("总评价(4)", text(a, R.id.tvAllDiscuss));
        assertEquals("好评（2）", text(a, R.id.tvGreed));
        assertEquals("中评（1）", text(a, R.id.tvMedium));
        assertEquals("差评（1）", text(a, R.id.tvBad));
        RecyclerView rv = list(a, R.id.swipeToLoadRecyclerViewDiscuss);
        // The comment list holds 1 + 4 items, and the comment row at position 1 reads the
        // slow-delivery comment.
        assertEquals(1 + 4, count(rv));
        assertEquals("物流太慢了。", text(item(rv, 1).findViewById(R.id.tvContent)));
    }

    @Test
    public void webPageLoadsUrlOrHtmlAndAdvertGoesOn() {
        Bundle b = extra("url", "http://m.shop.example/event.html");
        HtmlAty a = open(HtmlAty.class, b);
        assertEquals("http://m.shop.example/event.html", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        // The same bundle is reused. Flag info makes the url value load as HTML data, and flag
        // advert makes back go to GuideAty and finish the screen.
        b.putString("flag", "info");
        b.putString("url", "<p>品茶</p>");
        a = open(HtmlAty.class, b);
        assertEquals("<p>品茶</p>", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        b.putString("flag", "advert");
        a = open(HtmlAty.class, b);
        a.onBackPressed();
        next(a, GuideAty.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void topicGoodsPagesAndEmptyPageRollsBack() throws Exception {
        FairyTaleWordAty a = open(FairyTaleWordAty.class, extra("spe_id", "1"));
        assertEquals("热销推荐", text(a.getSupportActionBar().getCustomView()));
        RecyclerView rv = list(a, R.id.swipeToLoadRecyclerView);
        assertEquals(6, count(rv));
        tap(item(rv, 1));
        assertEquals("3", opened(a, GoodsDetailsAty.class, "goods_id"));
        // Load-more grows the list from 6 to 7, then an empty page brings the no-more-data toast.
        more(rv);
        assertEquals(7, count(rv));
        more(rv);
        assertEquals("暂无更多数据", toast());
        JSONArray goods = server().db.getJSONArray("topics").getJSONObject(0).getJSONArray("goods");
        // Adding goods 2 to 7 to the topic on the server makes the retried page return one more
        // row, giving 8.
        for (int id = 2; id <= 7; id++) goods.put(id);
        more(rv);
        assertEquals(8, count(rv));
    }

    @Test
    public void priceSortTogglesAscendingAndDescending() {
        SearchInfoAty a = open(SearchInfoAty.class, extra("keyword", "茶"));
        RecyclerView rv = list(a, R.id.swipeToLoadRecyclerViewSearchInfo);
        // Each tap on the price sort flips its direction, so the first item alternates between the
        // two ends: biscuits, white tea, biscuits.
        for (String first : new String[]{"茶点饼干", "白毫银针白茶 100g", "茶点饼干"}) {
            tap(a, R.id.commodity_list_sort3);
            assertEquals(first, name(rv, 0));
        }
    }
}
