/*
 * Robolectric tests of the app's entry and account paths: the advert countdown and first-run
 * guide, switching between the main tabs, login, and registration or password reset by SMS code.
 * They also cover the push alias and notification handling, sharing, and payment through outside
 * clients. Each test begins with Backend's start, and setUp clears the push alias so alias checks
 * see only what that test set. Screens are opened and tapped through the Backend helpers, and idle
 * moves the main looper's clock forward wherever a countdown needs time to pass.
 */
package com.milatec.wenfeng;

import static android.os.Looper.getMainLooper;
import static com.milatec.wenfeng.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milatec.frame.config.Config;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.ui.MainAty;
import com.milatec.wenfeng.ui.cart.CartFgt;
import com.milatec.wenfeng.ui.classify.ClassifyFgt;
import com.milatec.wenfeng.ui.goods.GoodsDetailsAty;
import com.milatec.wenfeng.ui.index.IndexFgt;
import com.milatec.wenfeng.ui.lar.LoginAty;
import com.milatec.wenfeng.ui.lar.RegisterFirstAty;
import com.milatec.wenfeng.ui.loading.AdvertAty;
import com.milatec.wenfeng.ui.loading.GuideAty;
import com.milatec.wenfeng.ui.mine.MineFgt;
import com.milatec.wenfeng.ui.pay.PayAty;
import com.milatec.wenfeng.wxapi.WXEntryActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.zero.android.common.util.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /**
     * Application used for preferences, intents, broadcasts and started services.
     */
    private Application app;

    @Before
    public void setUp() {
        start();
        app = RuntimeEnvironment.getApplication();
        // A null alias, so a later alias assertion can pass only through the test's own login or
        // registration.
        JPushInterface.setAlias(app, null, null);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock and runs posts that fall due in that span, which the
        // advert countdown needs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static Intent started(Intent intent, Class<?> screen) {
        // Compares class names, so the intent must name an explicit component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ActivityController<MainAty> mainAt(int index) {
        ActivityController<MainAty> controller = Robolectric.buildActivity(MainAty.class,
                new Intent(app, MainAty.class).putExtra("index", index)).setup();
        settle();
        return controller;
    }

    private static void signIn(LoginAty login, String account, String password, String toast) {
        type(login, R.id.etxtAccount, account);
        type(login, R.id.etxtPassword, password);
        tap(login, R.id.fbtnLogin);
        // Each attempt is judged by the toast it leaves.
        assertEquals(toast, toast());
    }

    private static RegisterFirstAty openRegister(boolean register, String phone) {
        Bundle extras = new Bundle();
        extras.putBoolean("isRegister", register);
        RegisterFirstAty aty = open(RegisterFirstAty.class, extras);
        type(aty, R.id.etxtPhone, phone);
        // The code request must succeed and turn the button into a countdown label ending in s重新获取
        // before the passwords are filled in.
        tap(aty, R.id.tvGetCode);
        assertEquals("验证码已发送", toast());
        assertTrue(text(aty, R.id.tvGetCode).endsWith("s重新获取"));
        // Matching passwords abc123, which resetPassword later uses to sign in.
        type(aty, R.id.etxtPassword, "abc123");
        type(aty, R.id.etxtRePassword, "abc123");
        return aty;
    }

    @Test
    public void advertCountsDownWithImageThenGuideOnFirstRun() {
        AdvertAty advert = open(AdvertAty.class, null);
        assertTrue(((ImageView) advert.findViewById(R.id.advert_image)).getDrawable() != null);
        // The countdown starts at 3 and drops by one each second.
        assertEquals("跳过 3", text(advert, R.id.advert_skip));
        idle(1000);
        assertEquals("跳过 2", text(advert, R.id.advert_skip));
        // After one second nothing has been started yet.
        assertNull(next(advert));
        // Three more seconds, four in all, end the countdown; on a first run it opens the guide
        // and finishes.
        idle(3000);
        started(next(advert), GuideAty.class);
        assertTrue(advert.isFinishing());
    }

    @Test
    public void advertSkipOpensMainOnLaterRunAndTapOpensTarget() {
        // Marks the app as already run, so skipping leads to main instead of the guide.
        PreferencesUtils.putBoolean(app, AppConfig.IS_FIRST, false);
        AdvertAty advert = open(AdvertAty.class, null);
        tap(advert, R.id.advert_skip);
        started(next(advert), MainAty.class);
        advert = open(AdvertAty.class, null);
        tap(advert, R.id.advert_image);
        // Tapping the advert opens goods 1, and idling past the countdown afterwards starts
        // nothing more.
        assertEquals("1", started(next(advert), GoodsDetailsAty.class).getStringExtra("goods_id"));
        idle(4000);
        assertNull(next(advert));
    }

    @Test
    public void guideEndStoresNotFirstAndOpensMain() {
        GuideAty guide = open(GuideAty.class, null);
        View start = guide.findViewById(R.id.btnExperience);
        assertEquals(View.GONE, start.getVisibility());
        ((ViewPager) guide.findViewById(R.id.vpGuide)).setCurrentItem(2, false);
        assertEquals(View.VISIBLE, start.getVisibility());
        tap(start);
        // Read with a default of true, so only a stored false passes.
        assertFalse(PreferencesUtils.getBoolean(guide, AppConfig.IS_FIRST, true));
        started(next(guide), MainAty.class);
    }

    private static void assertTab(MainAty main, int index, Class<?> page) {
        // Tabs are fragments tagged tab0 to tab3; only the one at index may be visible, and it
        // must be of the expected page class.
        for (int i = 0; i < 4; i++) {
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab" + i);
            assertEquals(i == index, tab != null && tab.isVisible());
            if (i == index) assertTrue(page.isInstance(tab));
        }
    }

    @Test
    public void mainTabsShowTheirPagesAndIndexTwoOpensCart() {
        ActivityController<MainAty> controller = mainAt(2);
        MainAty main = controller.get();
        assertTab(main, 2, CartFgt.class);
        int[] tabs = {R.id.rbIndex, R.id.rbClassify, R.id.rbCart, R.id.rbMine};
        Class<?>[] pages = {IndexFgt.class, ClassifyFgt.class, CartFgt.class, MineFgt.class};
        for (int i = 0; i < 4; i++) {
            tap(main, tabs[i]);
            assertTab(main, i, pages[i]);
        }
        // A new intent to the running activity with index 2 must switch back to the cart tab.
        controller.newIntent(new Intent(app, MainAty.class).putExtra("index", 2));
        settle();
        assertTab(main, 2, CartFgt.class);
    }

    @Test
    public void loginRefusesEmptyAndWrongThenSignsInAndMineShowsNickname() {
        ActivityController<MainAty> controller = mainAt(3);
        MainAty main = controller.get();
        // Signed out, the mine header shows the login/register label, and tapping the user row
        // starts LoginAty.
        assertEquals("登陆 | 注册", text(main, R.id.tvNameOrLogin));
        tap(main, R.id.linlayUser);
        started(next(main), LoginAty.class);
        LoginAty login = open(LoginAty.class, null);
        signIn(login, "", "", "请输入手机号");
        signIn(login, "13800000001", "", "请输入密码");
        signIn(login, "13800000001", "654321", "密码错误");
        // The wrong password leaves the user signed out and the login screen open.
        assertFalse(Config.isLogin() || login.isFinishing());
        signIn(login, "13800000001", "123456", "登录成功");
        assertTrue(Config.isLogin() && login.isFinishing());
        assertEquals("1", MyApplication2.app.getUserInfo().get("m_id"));
        assertEquals("1", PreferencesUtils.getString(app, "m_id"));
        // Sign-in stores m_id in both user info and preferences and sets the push alias to member
        // id 1.
        assertEquals("1", JPushInterface.getAlias());
        // Pausing and resuming makes the mine tab reload and show the nickname.
        controller.pause().resume();
        settle();
        assertEquals("茶友小王", text(main, R.id.tvNameOrLogin));
    }

    @Test
    public void registerWithSmsCodeSignsInNewAccount() throws Exception {
        RegisterFirstAty register = openRegister(true, "13900000009");
        // Types the server's code for this phone and the purpose register.
        type(register, R.id.etxtCode, server().verifyCode("13900000009", "register"));
        tap(register, R.id.fbtnSubmit);
        assertEquals("注册成功", toast());
        assertTrue(Config.isLogin() && register.isFinishing());
        // Whatever id the server gave the new member must match both the user info and the push
        // alias.
        String id = server().member("13900000009").getString("m_id");
        assertEquals(id, MyApplication2.app.getUserInfo().get("m_id"));
        assertEquals(id, JPushInterface.getAlias());
    }

    @Test
    public void resetPasswordRefusesWrongCodeThenNewPasswordLogsIn() {
        RegisterFirstAty reset = openRegister(false, "13800000002");
        // A wrong code is refused first; then the right find_pass code resets the password.
        type(reset, R.id.etxtCode, "000000");
        tap(reset, R.id.fbtnSubmit);
        assertEquals("验证码错误", toast());
        type(reset, R.id.etxtCode, server().verifyCode("13800000002", "find_pass"));
        tap(reset, R.id.fbtnSubmit);
        assertEquals("密码已重置", toast());
        assertTrue(reset.isFinishing());
        // The new password abc123 from openRegister now signs in.
        signIn(open(LoginAty.class, null), "13800000002", "abc123", "登录成功");
    }

    @Test
    public void pushAliasIsMemberAndOpenedNotificationOpensGoods() {
        login("13800000003");
        // Login starts Service1, and creating it sets the alias to member 3's id.
        Intent service = started(shadowOf(app).getNextStartedService(), Service1.class);
        Robolectric.buildService(Service1.class, service).create();
        assertEquals("3", JPushInterface.getAlias());
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"target_rule\":\"2\",\"param\":\"5\"}"));
        shadowOf(getMainLooper()).idle();
        Intent goods = started(shadowOf(app).getNextStartedActivity(), GoodsDetailsAty.class);
        assertEquals("5", goods.getStringExtra("goods_id"));
        // Empty extras open nothing.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareShowsPlatformsAndPickReportsFailureAndCallbacksClose() {
        Bundle extras = new Bundle();
        extras.putString("goods_id", "1");
        tap(open(GoodsDetailsAty.class, extras), R.id.ivShare);
        ListView platforms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Four platforms, with WeChat at index 2; picking it gives a failure toast.
        assertEquals(4, platforms.getCount());
        assertEquals("微信", platforms.getItemAtPosition(2));
        platforms.performItemClick(null, 2, 2);
        assertEquals("分享到微信失败", toast());
        // Both share callback screens finish as soon as they open.
        assertTrue(open(WXEntryActivity.class, null).isFinishing());
        assertTrue(open(WBShareActivity.class, null).isFinishing());
    }

    @Test
    public void payByWechatOrAlipayHandsReplyToPayAndOrderStaysUnpaid() throws Exception {
        login("13800000001");
        Bundle extras = new Bundle();
        extras.putInt("type", AppConfig.PAY_ORDER);
        extras.putString("order_id", "1");
        extras.putString("payTotal", "128.00");
        PayAty pay = open(PayAty.class, extras);
        for (int method : new int[]{R.id.pay_wxpay, R.id.pay_alipay}) {
            // Toasts are reset on each round so that toast() reads the one this method left.
            ShadowToast.reset();
            tap(pay, method);
            tap(pay, R.id.pay_sure);
            // Neither client is installed, so both methods report an unfinished payment and order
            // 1 keeps status 1.
            assertEquals("未安装支付客户端，支付未完成", toast());
            assertEquals("1", server().order("1").getString("status"));
        }
    }
}
