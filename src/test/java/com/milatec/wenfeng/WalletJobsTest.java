/*
 * Robolectric tests that drive the app's cart, address, recharge, recharge-card, bank-card,
 * commission and member screens, using helpers statically imported from Backend. Every test calls
 * login("13800000001") and then opens activities, taps views and types into fields. Each test
 * checks the results in four ways: toast text, the Intent an activity launched, adapter counts,
 * and rows in server().db's JSON tables, which the tests both seed and read. The private helpers
 * below build on one another: rv forces a layout so that row and count can reach list rows, and
 * pick and ok act on whatever dialog was shown last.
 */
package com.milatec.wenfeng;

import static com.milatec.wenfeng.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.ui.MainAty;
import com.milatec.wenfeng.ui.cart.ConfirmOrderAty;
import com.milatec.wenfeng.ui.lar.LoginAty;
import com.milatec.wenfeng.ui.mine.address.AddressListAty;
import com.milatec.wenfeng.ui.mine.address.EditAddressAty;
import com.milatec.wenfeng.ui.mine.bank.AddBankCardAty;
import com.milatec.wenfeng.ui.mine.bank.MyBankCardAty;
import com.milatec.wenfeng.ui.mine.commision.MyCommisionAty;
import com.milatec.wenfeng.ui.mine.member.MineMemberAty;
import com.milatec.wenfeng.ui.mine.wallet.BuyRechargeCardAty;
import com.milatec.wenfeng.ui.mine.wallet.MyRechargeCardAty;
import com.milatec.wenfeng.ui.mine.wallet.RechargeAty;
import com.milatec.wenfeng.ui.pay.PayAty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * The list id used by the screens built on SwipeToLoadRecyclerView (recharge cards, bank
     * cards, commission, members), so those tests can pass it to count and row.
     */
    private static final int LIST = R.id.swipeToLoadRecyclerView;

    @Before
    public void setUp() {
        start();
    }

    /**
     * Accepts either a bare RecyclerView or a SwipeToLoadRecyclerView wrapper; any other view type
     * fails with ClassCastException.
     */
    private static RecyclerView rv(View v) {
        RecyclerView r = v instanceof RecyclerView ? (RecyclerView) v : ((SwipeToLoadRecyclerView) v).getRecyclerView();
        // A 4000×4000 EXACTLY measure and layout makes the RecyclerView create holders for the
        // rows that fit, so findViewHolderForAdapterPosition finds them; without it the call
        // returns null.
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        r.measure(size, size);
        r.layout(0, 0, 4000, 4000);
        return r;
    }

    /**
     * Reads the adapter's item count, not the laid-out children, so rows that did not fit in the
     * 4000px layout are still counted.
     */
    private static int count(Activity a, int list) {
        return rv(a.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * i is an adapter position; a row that was not laid out gives a null holder and a
     * NullPointerException here.
     */
    private static View row(Activity a, int list, int i, int id) {
        View r = rv(a.findViewById(list)).findViewHolderForAdapterPosition(i).itemView;
        // id 0 returns the row's root view, which lets a test tap the whole row (the address pick
        // in order mode, a recharge card to buy).
        return id == 0 ? r : r.findViewById(id);
    }

    /**
     * EditText extends TextView, so this also reads typed fields such as etxtContacts.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * ShadowDialog returns the dialog shown most recently, so pick and ok always act on the newest
     * dialog; a dialog that is not a support AlertDialog fails the cast.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks item i with id i and a null view in the latest dialog's list. Because each pick acts
     * on the newest dialog, chained picks walk through dialogs opened one after another.
     */
    private static void pick(int i) {
        dialog().getListView().performItemClick(null, i, i);
        settle();
    }

    private static void ok() {
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Throws JSONException if the server's db has no array with that name.
     */
    private static JSONArray table(String name) throws Exception {
        return server().db.getJSONArray(name);
    }

    /**
     * Balance of the member every test logs in as, read straight from the server's data rather
     * than from the screen.
     */
    private static String balance() throws Exception {
        return server().member("13800000001").getString("balance");
    }

    @Test
    public void cart() throws Exception {
        Bundle tab = new Bundle();
        // Both MainAty opens below get index 2, the tab whose views (rvCart, tvSettle, tvTotal)
        // the test uses.
        tab.putInt("index", 2);
        MainAty out = open(MainAty.class, tab);
        // Before login the login prompt is visible, and tapping tvLogin must launch LoginAty.
        assertEquals(View.VISIBLE, out.findViewById(R.id.linlayLogin).getVisibility());
        tap(out, R.id.tvLogin);
        assertEquals(LoginAty.class.getName(), next(out).getComponent().getClassName());
        login("13800000001");
        // Seeds two cart rows after login and before the second open, so the new MainAty loads
        // them: cart 1 holds goods 1 ×2 and cart 2 holds goods 2 ×1.
        for (String[] c : new String[][]{{"1", "1", "2"}, {"2", "2", "1"}})
            table("cart").put(new JSONObject().put("cart_id", c[0]).put("m_id", "1").put("goods_id", c[1]).put("number", c[2]));
        MainAty a = open(MainAty.class, tab);
        assertEquals(2, count(a, R.id.rvCart));
        tap(a, R.id.tvSettle);
        // Settling with nothing checked shows a toast and launches no activity.
        assertEquals("请选择商品", toast());
        assertNull(next(a));
        tap(row(a, R.id.rvCart, 0, R.id.cbCheck));
        // Checking row 0 (goods 1, quantity 2) totals 256.00, i.e. 128.00 per unit.
        assertEquals("合计：¥256.00", text(a, R.id.tvTotal));
        tap(row(a, R.id.rvCart, 0, R.id.tvPlus));
        assertEquals("3", text(row(a, R.id.rvCart, 0, R.id.tvNumber)));
        // Pressing plus raises the quantity to 3, so the total becomes 3 × 128.00 = 384.00.
        assertEquals("合计：¥384.00", text(a, R.id.tvTotal));
        tap(row(a, R.id.rvCart, 1, R.id.cbCheck));
        tap(a, R.id.tvSettle);
        Intent confirm = next(a);
        assertEquals(ConfirmOrderAty.class.getName(), confirm.getComponent().getClassName());
        // With both rows checked, the cart ids reach ConfirmOrderAty comma-joined in row order.
        assertEquals("1,2", confirm.getStringExtra("cart_ids"));
        // Tapping the checkbox again unchecks row 0, so delete removes only cart 2.
        tap(row(a, R.id.rvCart, 0, R.id.cbCheck));
        tap(a, R.id.tvDelete);
        assertEquals("删除成功", toast());
        assertEquals(1, count(a, R.id.rvCart));
        // The remaining row holds one line with quantity 3, and the cart number is 3, so it
        // follows quantities, not the row count.
        assertEquals(3, AppConfig.getCartNum());
    }

    @Test
    public void addresses() throws Exception {
        login("13800000001");
        AddressListAty list = open(AddressListAty.class, null);
        tap(list, R.id.tvAdd);
        EditAddressAty add = open(EditAddressAty.class, next(list).getExtras());
        type(add, R.id.etxtContacts, "张三");
        type(add, R.id.etxtMobile, "13900000009");
        type(add, R.id.etxtAddress, "解放路8号");
        tap(add, R.id.tvSave);
        // Save is refused while no region is chosen, even though the other fields are filled.
        assertEquals("请选择所在地区", toast());
        tap(add, R.id.tvRegion);
        // Three successive list dialogs, one pick each; the region text is the three picked names
        // joined with no separator.
        pick(0);
        pick(0);
        pick(1);
        assertEquals("浙江省杭州市上城区", text(add, R.id.tvRegion));
        tap(add, R.id.tvSave);
        assertEquals("保存成功", toast());
        // A successful save finishes the edit activity.
        assertTrue(add.isFinishing());
        // Row 0 is the address already in the data (王小明), so the new address was added after it.
        tap(row(list, R.id.rvAddress, 0, R.id.tvEdit));
        EditAddressAty edit = open(EditAddressAty.class, next(list).getExtras());
        assertEquals("王小明", text(edit, R.id.etxtContacts));
        type(edit, R.id.etxtContacts, "李四");
        tap(edit, R.id.tvSave);
        assertEquals("李四", table("addresses").getJSONObject(0).getString("contacts"));
        // Reopened so that the list shows the edit.
        list = open(AddressListAty.class, null);
        tap(row(list, R.id.rvAddress, 1, R.id.cbDefault));
        assertEquals("已设为默认地址", toast());
        // Table index 1 is the new address, now the default.
        assertEquals("1", table("addresses").getJSONObject(1).getString("is_default"));
        tap(row(list, R.id.rvAddress, 1, R.id.tvDelete));
        ok();
        assertEquals("删除成功", toast());
        assertEquals(1, count(list, R.id.rvAddress));
        // The address left after deletion is the new one (adr_id 2, with the street shown at 180),
        // so list row 1 at 168 was the seeded address; after the default change, list order
        // differs from table order.
        assertEquals("2", table("addresses").getJSONObject(0).getString("adr_id"));
        Bundle flag = new Bundle();
        flag.putString("flag", "order");
        // With flag "order", tapping a row returns the address as the activity result instead of
        // editing it.
        list = open(AddressListAty.class, flag);
        tap(row(list, R.id.rvAddress, 0, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent back = shadowOf(list).getResultIntent();
        assertEquals("2", back.getStringExtra("adr_id"));
        // The returned address is the region text followed by the street.
        assertEquals("浙江省杭州市上城区解放路8号", back.getStringExtra("address"));
    }

    private static void assertPay(Intent pay, String total) {
        assertEquals(PayAty.class.getName(), pay.getComponent().getClassName());
        assertEquals(AppConfig.PAY_CARD_OR_BALANCE, pay.getIntExtra("type", -1));
        assertEquals(total, pay.getStringExtra("payTotal"));
        // The default of false means this assertion only passes if the extra is present and true.
        assertTrue(pay.getBooleanExtra("cannotBalancePay", false));
    }

    @Test
    public void recharge() throws Exception {
        login("13800000001");
        RechargeAty a = open(RechargeAty.class, null);
        // An amount of "0" is refused like an empty one, and no recharge order is created.
        type(a, R.id.etxtAmount, "0");
        tap(a, R.id.tvRecharge);
        assertEquals("请输入充值金额", toast());
        assertEquals(0, table("rec_orders").length());
        type(a, R.id.etxtAmount, "100");
        tap(a, R.id.tvRecharge);
        Intent next = next(a);
        assertPay(next, "100.00");
        PayAty pay = open(PayAty.class, next.getExtras());
        // The balance option is hidden, which matches cannotBalancePay.
        assertEquals(View.GONE, pay.findViewById(R.id.pay_balpay).getVisibility());
        tap(pay, R.id.pay_sure);
        // Paying with no payment client installed leaves the order unpaid (status "0") and the
        // balance at 500.00.
        assertEquals("未安装支付客户端，支付未完成", toast());
        assertEquals("0", table("rec_orders").getJSONObject(0).getString("status"));
        assertEquals("500.00", balance());
        // Recharging by card code on the still-open RechargeAty credits the card value: 500.00 +
        // 100.00 = 600.00.
        type(a, R.id.etxtCode, "8888000011112222");
        tap(a, R.id.tvRechargeByCode);
        assertEquals("充值成功，到账100.00元", toast());
        assertEquals("600.00", balance());
    }

    @Test
    public void buyRechargeCard() throws Exception {
        login("13800000001");
        BuyRechargeCardAty a = open(BuyRechargeCardAty.class, null);
        assertEquals(3, count(a, LIST));
        // Tapping list position 1 buys the card with rec_card_id 2, at 188.00; the order row is
        // written before any payment.
        tap(row(a, LIST, 1, 0));
        assertPay(next(a), "188.00");
        assertEquals("2", table("rec_orders").getJSONObject(0).getString("rec_card_id"));
    }

    /**
     * Always acts on list row 0: it opens the password dialog, fills etxt_paypsd and confirms.
     */
    private static void seeCode(Activity a, String pass) {
        tap(row(a, LIST, 0, R.id.tvSeeCode));
        ((EditText) dialog().findViewById(R.id.etxt_paypsd)).setText(pass);
        ok();
    }

    @Test
    public void myRechargeCards() throws Exception {
        login("13800000001");
        MyRechargeCardAty a = open(MyRechargeCardAty.class, null);
        assertEquals(2, count(a, LIST));
        seeCode(a, "111111");
        assertEquals("支付密码错误", toast());
        // A wrong password leaves no shown dialog containing tvPWD, so the card code is never
        // displayed.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.tvPWD));
        seeCode(a, "123456");
        assertEquals("5555000011113333", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvPWD)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvCopy));
        assertEquals("卡密已复制", toast());
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5555000011113333", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bankCards() throws Exception {
        login("13800000001");
        MyBankCardAty list = open(MyBankCardAty.class, null);
        tap(list, R.id.tvAddBankCard);
        AddBankCardAty add = open(AddBankCardAty.class, next(list).getExtras());
        type(add, R.id.etxtCardNumber, "6000001234567890");
        tap(add, R.id.tvBankName);
        assertEquals("未能识别该卡号所属银行，请选择银行", toast());
        pick(2);
        assertEquals("农业银行", text(add, R.id.tvBankName));
        // A number the app recognises replaces the bank picked by hand once focus leaves the
        // field.
        type(add, R.id.etxtCardNumber, "6217001234567890123");
        // Focusing the card field and then the name field moves focus off the card field; after
        // settle the bank name comes from the new number.
        add.findViewById(R.id.etxtCardNumber).requestFocus();
        add.findViewById(R.id.etxtOpenName).requestFocus();
        settle();
        assertEquals("建设银行", text(add, R.id.tvBankName));
        type(add, R.id.etxtOpenName, "张三");
        type(add, R.id.etxtMobile, "13900000009");
        tap(add, R.id.tvSave);
        assertEquals("保存成功", toast());
        // The new card is appended at table index 1, after the seeded card.
        assertEquals("建设银行", table("bank_cards").getJSONObject(1).getString("bank_name"));
        tap(row(list, LIST, 0, R.id.tvDelete));
        ok();
        assertEquals("删除成功", toast());
        assertEquals(1, table("bank_cards").length());
        // Deleting list row 0 removed the seeded card, so the new card (holder 张三) now sits in row
        // 0.
        assertEquals("张三", text(row(list, LIST, 0, R.id.tvOpenName)));
    }

    @Test
    public void commission() throws Exception {
        login("13800000001");
        MyCommisionAty a = open(MyCommisionAty.class, null);
        assertEquals("¥500.00", text(a, R.id.tvCommission));
        assertEquals(1, count(a, LIST));
        tap(a, R.id.tvCard);
        pick(0);
        assertEquals("工商银行 尾号3445", text(a, R.id.tvCard));
        type(a, R.id.etxtAmount, "600");
        tap(a, R.id.tvWithdraw);
        // 600 is over the 500.00 withdrawable commission, so the request is refused.
        assertEquals("提现金额不能超过可提现余额500.00元", toast());
        type(a, R.id.etxtAmount, "100");
        tap(a, R.id.tvWithdraw);
        assertEquals("提现申请已提交", toast());
        // A 100 withdrawal lowers the commission to 500.00 − 100 = 400.00 and adds a second record
        // to the list.
        assertEquals("¥400.00", text(a, R.id.tvCommission));
        assertEquals(2, count(a, LIST));
    }

    @Test
    public void members() {
        login("13800000001");
        MineMemberAty a = open(MineMemberAty.class, null);
        assertEquals(2, count(a, LIST));
        assertEquals("阿青", text(row(a, LIST, 0, R.id.tvNickname)));
    }
}
