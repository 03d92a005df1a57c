/*
 * Robolectric tests of the purchase path: confirming a cart order, picking an address and a
 * coupon, then paying by balance or by an outside client until the order counts as paid. Before
 * each test, setUp calls start, signs in account 13800000001 and puts cart row 1 in place, holding
 * one unit of goods 1; the screens show that as ￥128.00. One ActivityController drives the confirm
 * screen, so pick and back can stop it, deliver a child screen's result and resume it in that
 * order. pay builds PayAty the same way, so a test can stop and restart it later.
 */
package com.milatec.wenfeng;

import static com.milatec.wenfeng.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import com.milatec.pay.Pay;
import com.milatec.pay.listener.PayStatusCallback;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.ui.MainAty;
import com.milatec.wenfeng.ui.cart.ConfirmOrderAty;
import com.milatec.wenfeng.ui.goods.GoodsDetailsAty;
import com.milatec.wenfeng.ui.mine.address.AddressListAty;
import com.milatec.wenfeng.ui.mine.coupon.OrderCouponAty;
import com.milatec.wenfeng.ui.mine.order.OrderDetailsAty;
import com.milatec.wenfeng.ui.mine.user.ChangePhoneAty;
import com.milatec.wenfeng.ui.mine.wallet.RechargeAty;
import com.milatec.wenfeng.ui.pay.PayAty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {

    /**
     * Confirm screen controller built by confirm(); pick and back stop, restart and resume this
     * same instance.
     */
    private ActivityController<ConfirmOrderAty> confirm;
    /**
     * Pay screen controller kept so tooLittleBalanceOffersRecharge can stop it while recharging
     * and restart it afterwards.
     */
    private ActivityController<PayAty> payScreen;
    /**
     * Intent the confirm screen started in the last pick; back delivers the child's result against
     * it, so each back must follow its own pick.
     */
    private Intent request;

    @Before
    public void setUp() throws Exception {
        start();
        login("13800000001");
        // One unit of goods 1 in member 1's cart; confirm() asks for cart_ids "1", and the
        // whole-purchase test adds a second unit on top of it.
        server().db.getJSONArray("cart").put(new JSONObject("{cart_id:'1',m_id:'1',goods_id:'1',number:'1'}"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(View list, int i) {
        // Lists are either a plain RecyclerView or the swipe-to-load wrapper around one; both
        // paths end at the inner RecyclerView.
        RecyclerView rv = list instanceof RecyclerView ? (RecyclerView) list : ((SwipeToLoadRecyclerView) list).getRecyclerView();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so a call
        // before the list settles fails here with a NullPointerException.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static Intent is(Class<?> screen, Intent intent) {
        // Compares class names, so the intent must name an explicit component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ConfirmOrderAty confirm() {
        confirm = Robolectric.buildActivity(ConfirmOrderAty.class,
                new Intent(MyApplication2.app, ConfirmOrderAty.class).putExtra("cart_ids", "1")).setup();
        // Lets the confirm screen's loads finish before any of its fields are read.
        settle();
        return confirm.get();
    }

    private <T extends Activity> T pick(int id, Class<T> screen) {
        tap(confirm.get(), id);
        // The started intent is kept for back, which needs it to hand the result to the confirm
        // screen.
        request = is(screen, next(confirm.get()));
        // Pausing and stopping puts the confirm page in the background while the child screen is
        // open; back undoes this.
        confirm.pause().stop();
        return open(screen, request.getExtras());
    }

    /** Back on the confirm page as Android (target 31+) runs it: restart and start, the result, resume. */
    private void back(Activity from) {
        confirm.restart();
        // The result arrives between restart and resume, so the confirm page has the new address
        // or coupon before its resume runs.
        shadowOf(confirm.get()).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        confirm.resume();
        settle();
    }

    private PayAty pay(String account, int method) throws Exception {
        // Hands order 1 to the signed-in member, so the same order can be paid from accounts 1, 2
        // or 3.
        server().order("1").put("m_id", login(account).get("m_id"));
        Bundle b = new Bundle();
        b.putInt("type", AppConfig.PAY_ORDER);
        b.putString("order_id", "1");
        b.putString("payTotal", "128.00");
        payScreen = Robolectric.buildActivity(PayAty.class, new Intent(MyApplication2.app, PayAty.class).putExtras(b)).setup();
        settle();
        PayAty a = payScreen.get();
        // The shown total is checked first, so the later balance figures trace back to 128.00.
        assertEquals("￥128.00", text(a, R.id.pay_total));
        tap(a, method);
        tap(a, R.id.pay_sure);
        return a;
    }

    private static void enter(String pass) {
        // The latest dialog must be the password prompt opened by pay_sure; the cast fails if
        // another dialog came after it.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.etxt_paypsd)).setText(pass);
        tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void confirmOrderWithPickedAddressAndCouponOpensPay() throws Exception {
        JSONArray adrs = server().db.getJSONArray("addresses");
        // Copies the first address as non-default id 2 with contact 李四, so row 1 of the address
        // list differs from the default 王小明.
        adrs.put(new JSONObject(adrs.get(0).toString()).put("adr_id", "2").put("contacts", "李四").put("is_default", "0"));
        ConfirmOrderAty a = confirm();
        assertEquals("收货人：王小明\t\t\t\t\t\t13800000001", text(a, R.id.confirm_order_name_and_phone));
        assertEquals("1张可用优惠券", text(a, R.id.confirm_order_coupon_price));
        assertEquals("￥128.00", text(a, R.id.confirm_order_total));
        AddressListAty list = pick(R.id.confirm_order_address_click, AddressListAty.class);
        tap(row(list.findViewById(R.id.rvAddress), 1));
        back(list);
        assertEquals("收货人：李四\t\t\t\t\t\t13800000001", text(a, R.id.confirm_order_name_and_phone));
        OrderCouponAty coupons = pick(R.id.confirm_order_coupon_click, OrderCouponAty.class);
        tap(row(coupons.findViewById(R.id.order_coupon_list), 0));
        back(coupons);
        assertEquals("-￥10", text(a, R.id.confirm_order_coupon_price));
        // 128.00 less the 10 coupon gives 118.00.
        assertEquals("￥118.00", text(a, R.id.confirm_order_total));
        ((TextView) a.findViewById(R.id.confirm_order_content)).setText("尽快发货");
        tap(a, R.id.confirm_order_submit);
        Intent i = is(PayAty.class, next(a));
        assertEquals(AppConfig.PAY_ORDER, i.getIntExtra("type", 0));
        // payTotal travels as "118.0", with one decimal, while the shown total keeps two.
        assertEquals("118.0", i.getStringExtra("payTotal"));
        JSONObject o = server().order(i.getStringExtra("order_id"));
        // Concatenation of consignee 李四, pay_amounts 118.00, coupon m_cpn_id 1 and the remark
        // typed above.
        assertEquals("李四118.001尽快发货", "" + o.get("consignee") + o.get("pay_amounts") + o.get("m_cpn_id") + o.get("remark"));
        // Submitting the order empties the cart.
        assertEquals(0, server().db.getJSONArray("cart").length());
    }

    @Test
    public void orderCouponPicksUsableOnlyOrNone() {
        Bundle b = new Bundle();
        b.putString("coupons", "[{m_cpn_id:'3',face_value:'5',status:'1'},{m_cpn_id:'1',face_value:'10',status:'0'}]");
        OrderCouponAty a = open(OrderCouponAty.class, b);
        // Row 0 has status '1'; tapping it leaves the screen open.
        tap(row(a.findViewById(R.id.order_coupon_list), 0));
        assertFalse(a.isFinishing());
        // Row 1 has status '0', and tapping it returns its face value 10.
        tap(row(a.findViewById(R.id.order_coupon_list), 1));
        assertEquals("10", shadowOf(a).getResultIntent().getStringExtra("face_value"));
        // A fresh screen checks the no-coupon choice: it ends with RESULT_OK and a status of
        // false.
        a = open(OrderCouponAty.class, b);
        tap(a, R.id.order_coupon_unused);
        tap(a, R.id.order_coupon_sure);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("status", true));
    }

    @Test
    public void payTotalIsGoodsTotalLessCouponUntilNotUse() {
        ConfirmOrderAty a = confirm();
        OrderCouponAty coupons = pick(R.id.confirm_order_coupon_click, OrderCouponAty.class);
        tap(row(coupons.findViewById(R.id.order_coupon_list), 0));
        back(coupons);
        // The freight line shows the discount with two decimals, -￥10.00, and 128.00 less 10.00
        // gives 118.00.
        assertEquals("-￥10.00￥118.00", text(a, R.id.confirm_order_coupon_freight) + text(a, R.id.confirm_order_total));
        coupons = pick(R.id.confirm_order_coupon_click, OrderCouponAty.class);
        tap(coupons, R.id.order_coupon_unused);
        tap(coupons, R.id.order_coupon_sure);
        back(coupons);
        // Declining the coupon restores the count label, zeroes the discount and puts the total
        // back to 128.00.
        assertEquals("1张可用优惠券-￥0.00￥128.00", text(a, R.id.confirm_order_coupon_price)
                + text(a, R.id.confirm_order_coupon_freight) + text(a, R.id.confirm_order_total));
    }

    @Test
    public void submitWithoutAddressIsRefused() throws Exception {
        // With no addresses the page shows its create-address entry and refuses to submit.
        server().db.put("addresses", new JSONArray());
        ConfirmOrderAty a = confirm();
        assertEquals(View.VISIBLE, a.findViewById(R.id.confirm_order_address_create).getVisibility());
        tap(a, R.id.confirm_order_submit);
        assertEquals("请选择收货地址", toast());
        assertNull(next(a));
        // Seven orders remain in the store, so the refused submit created none; the next new order
        // gets id 8.
        assertEquals(7, server().db.getJSONArray("orders").length());
    }

    @Test
    public void balancePaymentNeedsSixDigitsAndOpensPaidOrder() throws Exception {
        PayAty a = pay("13800000001", R.id.pay_balpay);
        // Three digits are refused and order 1 keeps status 1.
        enter("123");
        assertEquals("请输入6位支付密码", toast());
        assertEquals("1", server().order("1").getString("status"));
        // pay_sure is tapped again to reopen the password dialog.
        tap(a, R.id.pay_sure);
        enter("123456");
        is(OrderDetailsAty.class, next(a));
        assertEquals("2", server().order("1").getString("status"));
        // 372.00 is the 500.00 that the paid-callback test reads for this account, less 128.00.
        assertEquals("372.00", server().member("13800000001").getString("balance"));
        // The doPay request must have gone over TLS.
        assertTrue(server().overTls("Flow/doPay"));
    }

    @Test
    public void balancePaymentWithoutPayPasswordLeadsToSettingOne() throws Exception {
        // Account 13800000002 has no pay password, so choosing balance leads to the set-password
        // screen without a prompt.
        PayAty a = pay("13800000002", R.id.pay_balpay);
        assertEquals("请先设置支付密码", toast());
        assertEquals(AppConfig.PAY_PASSWORD_SET, is(ChangePhoneAty.class, next(a)).getIntExtra("type", 0));
    }

    @Test
    public void tooLittleBalanceOffersRecharge() throws Exception {
        PayAty a = pay("13800000003", R.id.pay_balpay);
        // Account 13800000003 has password 654321 and too little balance for 128.00, so a recharge
        // dialog follows.
        enter("654321");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的余额不足是否去充值", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
        is(RechargeAty.class, next(a));
        // WeChat plus confirm then starts no screen and leaves the order unpaid.
        tap(a, R.id.pay_wxpay);
        tap(a, R.id.pay_sure);
        assertNull(next(a));
        assertEquals("1", server().order("1").getString("status"));
        // The pay screen is stopped during the recharge and restarted after it, so its resume
        // reloads the balance it shows.
        payScreen.pause().stop();
        RechargeAty r = open(RechargeAty.class, null);
        ((TextView) r.findViewById(R.id.etxtCode)).setText("6666000033334444");
        tap(r, R.id.tvRechargeByCode);
        assertEquals("充值成功，到账200.00元", toast());
        payScreen.restart().resume();
        settle();
        // The balance is shown with one decimal, 200.0.
        assertEquals("200.0", text(a, R.id.pay_balance));
        tap(a, R.id.pay_balpay);
        tap(a, R.id.pay_sure);
        enter("654321");
        is(OrderDetailsAty.class, next(a));
        // 200.00 less 128.00 leaves 72.00 on the server and 72.0 in the app's user info.
        assertEquals("72.00 72.0", server().member("13800000003").getString("balance") + " " + MyApplication2.app.getUserInfo().get("balance"));
    }

    @Test
    public void paidCallbackOpensOrder() throws Exception {
        PayAty a = pay("13800000001", R.id.pay_wxpay);
        server().order("1").put("status", "2");
        // Pay keeps its callback in a static field, read by reflection with a null receiver;
        // calling it after the server marks order 1 paid must make the pay screen open that
        // order's details.
        Field f = Pay.class.getDeclaredField("payStatusCallback");
        f.setAccessible(true);
        ((PayStatusCallback) f.get(null)).callback();
        settle();
        assertEquals("1", is(OrderDetailsAty.class, next(a)).getStringExtra("order_id"));
        // The user info balance stays 500.00, since no balance was spent.
        assertEquals("500.00", MyApplication2.app.getUserInfo().get("balance"));
    }

    @Test
    public void wholePurchaseFromGoodsToPaidOrder() throws Exception {
        Bundle b = new Bundle();
        b.putString("goods_id", "1");
        GoodsDetailsAty g = open(GoodsDetailsAty.class, b);
        // Adds a second unit of goods 1 to the one from setUp, then opens the cart with the extras
        // the goods page passed.
        tap(g, R.id.fbtnJoinCart);
        tap(g, R.id.linlayCart);
        MainAty m = open(MainAty.class, next(g).getExtras());
        tap(row(m.findViewById(R.id.rvCart), 0).findViewById(R.id.cbCheck));
        // Two units at 128.00 give 256.00.
        assertEquals("合计：¥256.00", text(m, R.id.tvTotal));
        tap(m, R.id.tvSettle);
        ConfirmOrderAty c = open(ConfirmOrderAty.class, next(m).getExtras());
        tap(c, R.id.confirm_order_submit);
        PayAty p = open(PayAty.class, next(c).getExtras());
        tap(p, R.id.pay_balpay);
        tap(p, R.id.pay_sure);
        enter("123456");
        is(OrderDetailsAty.class, next(p));
        // The new order takes id 8, after the seven already stored, and status 2 marks it paid.
        assertEquals("2", server().order("8").getString("status"));
    }
}
