/*
 * Robolectric tests for the order list and detail screens, refunds, evaluation, logistics lookup,
 * the wallet and coupons. Every test begins with a restarted backend and a login as member 1.
 * tab(), row() and press() reach one row in one tab of MyOrderAty. follows() asserts which
 * activity the last tap started, and start() builds that activity from the same intent, so a flow
 * moves from screen to screen as the system would. Lists are read one scrolled-to position at a
 * time, because a RecyclerView binds only the rows near its viewport.
 */
package com.milatec.wenfeng;

import static com.milatec.wenfeng.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.ui.loading.HtmlAty;
import com.milatec.wenfeng.ui.mine.bank.MyBankCardAty;
import com.milatec.wenfeng.ui.mine.coupon.MineCouponAty;
import com.milatec.wenfeng.ui.mine.order.*;
import com.milatec.wenfeng.ui.mine.track.*;
import com.milatec.wenfeng.ui.mine.wallet.*;
import com.milatec.wenfeng.ui.pay.PayAty;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

/**
 * Every check reads views or the server's records after settle(), so queued requests and UI
 * updates have run before anything is compared.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @Before
    public void setUp() {
        // start must run first; login then works against the fresh backend.
        Backend.start();
        Backend.login("13800000001");
    }

    @Test
    public void myOrdersTabsShowTheirStatusesAndLoadMore() {
        // The index extra selects the pager's starting tab.
        MyOrderAty a = orders(3);
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        // want[0] is not used, because tab 0 lists every status. Tabs 1 to 5 each list one status,
        // and the last tab holds both refund states in this order.
        String[] want = {"", "待付款", "待发货", "待收货", "待评价", "已退款,退款中"};
        for (int i = 1; i < 6; i++) assertEquals(want[i], column(tab(a, i), R.id.tvOrderStatus));
        RecyclerView all = tab(a, 0);
        // The first page shows 6 orders. more() brings the 7th, and the column lists statuses from
        // the most recent order down.
        assertEquals(6, all.getAdapter().getItemCount());
        more(all);
        assertEquals("已完成,已退款,退款中,待评价,待收货,待发货,待付款", column(all, R.id.tvOrderStatus));
    }

    @Test
    public void myOrderRowsPayCancelCancelRefundAndSignFor() {
        MyOrderAty a = orders(1);
        // The pay button starts PayAty with order 1 and its total, joined by a space so one
        // assertion checks both.
        press(a, 1, 0, R.id.fbtnRightButton);
        Intent pay = follows(a, PayAty.class);
        assertEquals("1 128.00", pay.getStringExtra("order_id") + " " + pay.getStringExtra("payTotal"));
        assertEquals(AppConfig.PAY_ORDER, pay.getIntExtra("type", 0));
        // Cancel sets order 1 to status 6 on the server, and the pending tab must empty after it
        // reloads.
        press(a, 1, 0, R.id.tvLeftButton);
        assertEquals("订单已取消", toast());
        assertEquals("6", server().order("1").optString("status"));
        assertEquals(0, tab(a, 1).getAdapter().getItemCount());
        // Cancelling the refund on row 1 of the refund tab takes that order out of the tab,
        // leaving only the refunded one.
        press(a, 5, 1, R.id.tvLeftButton);
        assertEquals("已取消退款", toast());
        assertEquals("已退款", column(tab(a, 5), R.id.tvOrderStatus));
        press(a, 3, 0, R.id.fbtnRightButton);
        assertEquals("已确认收货", toast());
        // The cancelled refund puts order 5 back at status 2, and the sign-for on tab 3 moves
        // order 3 to 4.
        assertEquals("2,4", server().order("5").optString("status") + "," + server().order("3").optString("status"));
    }

    @Test
    public void orderDetailShowsOrderAndReloadsAfterEachAction() {
        MyOrderAty a = orders(3);
        // Id 0 taps the row itself, which opens the order detail.
        press(a, 3, 0, 0);
        OrderDetailsAty d = start(a, OrderDetailsAty.class);
        // The eight labels are joined with |, so any single field that differs shows up in one
        // failing string.
        assertEquals("订单状态：待收货|物流单号：SF1001|收货地址：浙江省杭州市西湖区文三路100号|订单编号：SO10000003|¥236.00|-¥0.00|无|实付款：¥236.00",
                texts(d, R.id.tvOrderStatus, R.id.tvTrackNumber, R.id.tvAddressDetail, R.id.tvOrderNumber, R.id.tvTotalPrice,
                        R.id.tvCoupon, R.id.tvTips, R.id.tvRealPrice));
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.linlvGoods)).getChildCount());
        tap(d, R.id.tvTrackNumber);
        assertEquals("SF1001", follows(d, TrackDetailsAty.class).getStringExtra("logistics_number"));
        // The left button of an order awaiting receipt opens the refund reason screen for it.
        tap(d, R.id.tvLeftButton);
        assertEquals("3", follows(d, RefundReasonAty.class).getStringExtra("order_id"));
        // After signing for the order, the detail reloads: the status changes, the left button is
        // hidden and the right one offers evaluation.
        tap(d, R.id.fbtnRightButton);
        assertEquals("已确认收货", toast());
        assertEquals("订单状态：待评价 -/去评价", texts(d, R.id.tvOrderStatus) + " " + buttons(d));
        tap(d, R.id.fbtnRightButton);
        assertEquals("3", follows(d, EvaluateAty.class).getStringExtra("order_id"));
    }

    @Test
    public void cancelOnDetailLeavesNoButtons() {
        OrderDetailsAty d = detail("1");
        tap(d, R.id.tvLeftButton);
        assertEquals("订单已取消", toast());
        // After cancel the button bar is hidden, both on the open screen and on a freshly opened
        // detail.
        assertEquals("订单状态：已取消 无", texts(d, R.id.tvOrderStatus) + " " + buttons(d));
        assertEquals("无", buttons(detail("1")));
    }

    @Test
    public void orderButtonsFollowStatusInListAndDetail() throws Exception {
        // Appends order 8, a copy of order 4 with is_comm set to 1. The expected list shows that
        // such an order gets no buttons, while order 4 offers 去评价.
        server().db.getJSONArray("orders").put(new JSONObject(server().order("4").toString()).put("order_id", "8").put("is_comm", "1"));
        // The list is ordered by id from highest to lowest, so row i is order 8 - i. The detail
        // loop walks ids 8 down to 1 to match.
        String want = "无,无,无,取消退款/确认收货,-/去评价,申请退款/确认收货,申请退款/-,取消订单/去付款";
        RecyclerView all = tab(orders(0), 0);
        more(all);
        List<String> list = new ArrayList<>(), detail = new ArrayList<>();
        for (int i = 0; i < 8; i++) list.add(buttons(row(all, i)));
        for (int id = 8; id > 0; id--) detail.add(buttons(detail("" + id)));
        assertEquals(want, String.join(",", list));
        assertEquals(want, String.join(",", detail));
    }

    @Test
    public void refundTakesPresetOrTypedReasonAndRefusesNone() {
        MyOrderAty a = orders(2);
        press(a, 2, 0, R.id.tvLeftButton);
        RefundReasonAty r = start(a, RefundReasonAty.class);
        GridView grid = r.findViewById(R.id.measureGridView);
        // Four preset reasons are offered, and the first is selected when the screen opens.
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(grid.getChildAt(0).isActivated());
        EditText reason = r.findViewById(R.id.etxtRefundReason);
        // Typing is expected to drop the preset selection, and clearing the text leaves no reason
        // at all, so OK is refused.
        reason.setText("x");
        reason.setText("");
        tap(r, R.id.tvOK);
        assertEquals("请选择或者输入退款原因", toast());
        // Selects the third preset, at position 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        tap(r, R.id.tvOK);
        assertEquals("退款申请已提交", toast());
        assertTrue(r.isFinishing());

        // The second refund goes to order 3 with a typed reason padded with spaces.
        r = open(RefundReasonAty.class, extra("order_id", "3"));
        ((EditText) r.findViewById(R.id.etxtRefundReason)).setText(" 包装破损 ");
        tap(r, R.id.tvOK);
        // Both orders end at status 7; order 2 stores the preset text and order 3 the trimmed
        // typed text.
        assertEquals("7 商品与描述不符 7 包装破损", refund("2") + " " + refund("3"));
    }

    @Test
    public void evaluateStoresCommentAndOrderOffersNoMoreEvaluation() throws Exception {
        MyOrderAty a = orders(4);
        press(a, 4, 0, R.id.fbtnRightButton);
        EvaluateAty e = start(a, EvaluateAty.class);
        assertEquals("每日坚果 30包", texts(e, R.id.tvGoodsName));
        tap(e, R.id.tvSubmit);
        assertEquals("请输入评价内容", toast());
        ((RatingBar) e.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) e.findViewById(R.id.etxtContent)).setText("很好吃");
        tap(e, R.id.tvSubmit);
        assertEquals("评价成功", toast());
        assertTrue(e.isFinishing());
        // Index 5 expects five comments before the new one, which is appended at the end.
        JSONObject c = server().db.getJSONArray("comments").getJSONObject(5);
        assertEquals("12 4 很好吃", c.optString("goods_id") + " " + c.optString("star") + " " + c.optString("content"));
        // An evaluated order leaves the to-evaluate tab and shows no buttons in its detail.
        assertEquals(0, tab(orders(4), 4).getAdapter().getItemCount());
        assertEquals("无", buttons(detail("4")));
    }

    @Test
    public void logisticsQueryTimelineUrgeAndUnknownNumber() {
        CheckTrackAty c = open(CheckTrackAty.class, null);
        // With an empty number field, the query shows a toast and starts nothing.
        shadowOf(c).clickMenuItem(R.id.menu_track);
        assertEquals("请输入物流单号", toast());
        assertNull(next(c));
        ((EditText) c.findViewById(R.id.etxtTrackNumber)).setText(" SF1001 ");
        shadowOf(c).clickMenuItem(R.id.menu_track);
        TrackDetailsAty t = start(c, TrackDetailsAty.class);
        // The timeline lists the most recent event first.
        assertEquals("快件已到达杭州西湖区营业点,快件已从福州发出,商家已发货", column(list(t, R.id.swipeToLoadRecyclerViewTrack), R.id.tvTitle));
        shadowOf(t).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(t, R.id.fbtnUrge);
        Intent dial = next(t);
        // The urge button dials the courier number once CALL_PHONE is granted.
        assertEquals(Intent.ACTION_DIAL + " tel:95338", dial.getAction() + " " + dial.getData());

        // An unknown number shows a toast and closes the detail screen.
        t = open(TrackDetailsAty.class, extra("logistics_number", "SF9999"));
        assertEquals("没有该物流单", toast());
        assertTrue(t.isFinishing());
    }

    @Test
    public void walletShowsBalanceRecordsMoreAndLinks() throws Exception {
        // Adds eight +1.00 records dated 2024-05-01 to 2024-05-08. The first row must be the
        // latest, 充值7, and the seeded record appears at row 9 only after more() loads the next
        // page.
        for (int i = 0; i < 8; i++)
            server().db.getJSONArray("balance_logs").put(new JSONObject().put("m_id", "1").put("amounts", "+1.00")
                    .put("note", "充值" + i).put("create_time", "2024-05-0" + (i + 1)));
        WalletAty w = open(WalletAty.class, null);
        assertEquals("¥500.00", texts(w, R.id.tvBalance));
        RecyclerView records = list(w, R.id.swipeToLoadRecyclerViewWallet);
        assertEquals("充值7|+1.00|2024-05-08", texts(row(records, 0), R.id.tvNote, R.id.tvAmounts, R.id.tvDate));
        more(records);
        assertEquals("余额充值", texts(row(records, 9), R.id.tvNote));
        tap(w, R.id.tvRechargeRule);
        Intent rule = follows(w, HtmlAty.class);
        // Any dialog the rule tap showed must be closed by the time HtmlAty is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("充值规则 info", rule.getStringExtra("title") + " " + rule.getStringExtra("flag"));
        // The url extra carries the rule text itself, with flag info.
        assertTrue(rule.getStringExtra("url").contains("充值金额实时到账"));
        tap(w, R.id.tvMyRechargeCard);
        follows(w, MyRechargeCardAty.class);
        tap(w, R.id.tvMyBankCard);
        follows(w, MyBankCardAty.class);
        shadowOf(w).clickMenuItem(R.id.menu_recharge);
        follows(w, RechargeAty.class);
    }

    @Test
    public void myCouponsListedWithTheirStates() {
        RecyclerView rv = list(open(MineCouponAty.class, null), R.id.order_coupon_list);
        assertEquals("10|满100元可用|全场通用|有效期至：2099-12-31", texts(row(rv, 0), R.id.listitem_coupon_money,
                R.id.listitem_coupon_limit, R.id.listitem_coupon_name, R.id.listitem_coupon_end));
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            ImageView flag = row(rv, i).findViewById(R.id.listitem_coupon_flag);
            // A hidden flag means usable. Otherwise the drawable's constant state is compared with
            // that of ic_coupon_used: equal means used, anything else means expired.
            states.append(flag.getVisibility() != View.VISIBLE ? "可用 " : flag.getDrawable().getConstantState()
                    == flag.getContext().getDrawable(R.drawable.ic_coupon_used).getConstantState() ? "已用 " : "过期 ");
        }
        assertEquals("可用 可用 已用 过期 ", states.toString());
    }

    private static Bundle extra(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    private static MyOrderAty orders(int index) {
        Bundle b = new Bundle();
        b.putInt("index", index);
        return open(MyOrderAty.class, b);
    }

    private static OrderDetailsAty detail(String id) {
        return open(OrderDetailsAty.class, extra("order_id", id));
    }

    /**
     * Gives status and refund_reason separated by a space, for example "7 包装破损".
     */
    private static String refund(String id) {
        JSONObject o = server().order(id);
        return o.optString("status") + " " + o.optString("refund_reason");
    }

    /** Taps the row (id 0) or its button. */
    private static void press(MyOrderAty a, int tab, int position, int id) {
        // row() scrolls the position into view first, so the button lookup finds a bound view.
        View row = row(tab(a, tab), position);
        tap(id == 0 ? row : row.findViewById(id));
    }

    /** Taps the tab's title and gives that tab's order list. */
    private static RecyclerView tab(MyOrderAty a, int index) {
        ((ViewGroup) a.findViewById(R.id.linlayTabs)).getChildAt(index).performClick();
        // Lets the tab switch and any list request finish before the fragment is looked up.
        settle();
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<index>, which finds the
        // fragment for that tab.
        return list(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index).getView(),
                R.id.swipeToLoadRecyclerViewMyOrder);
    }

    /**
     * Accepts an Activity or a View, so the same helpers read both screens and list rows.
     */
    private static View find(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static RecyclerView list(Object in, int id) {
        return ((SwipeToLoadRecyclerView) find(in, id)).getRecyclerView();
    }

    private static View row(RecyclerView rv, int position) {
        // A RecyclerView has no view holder for off-screen positions, so the position is scrolled
        // to and laid out before the lookup.
        rv.scrollToPosition(position);
        settle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user's swipe to the end of the list. */
    private static void more(RecyclerView rv) {
        // A scroll far past any content length reaches the last row and triggers loading the next
        // page.
        rv.scrollBy(0, 100000);
        settle();
    }

    private static String column(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        // Each row is scrolled into view in turn, so the column covers every adapter item, not
        // just the visible ones.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) l.add(texts(row(rv, i), id));
        return String.join(",", l);
    }

    private static String texts(Object in, int... ids) {
        List<String> l = new ArrayList<>();
        for (int id : ids) l.add(((TextView) find(in, id)).getText().toString());
        return String.join("|", l);
    }

    /** The order's buttons as the user sees them: "left/right" ("-" for a hidden one), "无" when the bar is hidden. */
    private static String buttons(Object in) {
        // A hidden bar reports 无, whatever its buttons' own visibility.
        if (find(in, R.id.linlayBottom).getVisibility() != View.VISIBLE) return "无";
        return shown(find(in, R.id.tvLeftButton)) + "/" + shown(find(in, R.id.fbtnRightButton));
    }

    private static String shown(View v) {
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
    }

    private static Intent follows(Activity from, Class<?> to) {
        Intent i = next(from);
        // Compares full class names, so a same-named class in another package fails.
        assertEquals(to.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T start(Activity from, Class<T> to) {
        // Builds the target from the very intent that was started, so its extras reach it as they
        // would on a device.
        T a = Robolectric.buildActivity(to, follows(from, to)).setup().get();
        settle();
        return a;
    }
}
