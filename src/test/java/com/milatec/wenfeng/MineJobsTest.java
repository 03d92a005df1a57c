/*
 * Robolectric tests that drive the member screens of the app: the mine tab when logged out and
 * logged in, messages, the promotion QR page, profile editing, password and phone changes,
 * settings, feedback and about. setUp restarts the backend. Most tests then log in, open an
 * activity through Backend's helpers and act on views by id. Each check compares one string: a
 * view's text, the last toast, the intent a tap started, or a record read back through server().
 * The private helpers at the end reduce a view id to its text, type into a field, or tap a view
 * and return the intent that the tap started.
 */
package com.milatec.wenfeng;

import static com.milatec.wenfeng.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatec.frame.config.Config;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.ui.MainAty;
import com.milatec.wenfeng.ui.lar.LoginAty;
import com.milatec.wenfeng.ui.mine.*;
import com.milatec.wenfeng.ui.mine.setting.*;
import com.milatec.wenfeng.ui.mine.user.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

/**
 * Runs under Robolectric so the activities inflate their real layouts, and so the tests can idle
 * the main looper by hand to let queued work run.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * The account most tests log in with; the assertions expect it to show as 茶友小王, with m_id 1
     * and member code M100001.
     */
    private static final String ME = "13800000001";

    @Before
    public void setUp() {
        // Runs before every test. The tests write to the backend's records (nickname, passwords,
        // phone, feedback), so each one expects to begin from the same seeded state.
        start();
    }

    @Test
    public void minePageLoggedOutSendsEveryEntryToLogin() {
        // Tab index 3 opens the main screen on the mine page; no login() call precedes this, so
        // the name field shows the login label.
        MainAty a = open(MainAty.class, extras("index", 3));
        assertEquals("登陆 | 注册", text(a, R.id.tvNameOrLogin));
        // All 15 ids from entries(), the message icon and user header included, must lead to
        // LoginAty while logged out.
        for (int id : entries(a)) assertEquals("LoginAty", screen(a, id));
    }

    @Test
    public void minePageLoggedInShowsMemberAndOpensEachScreen() {
        login(ME);
        MainAty a = open(MainAty.class, extras("index", 3));
        assertEquals("茶友小王", text(a, R.id.tvNameOrLogin));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivFlag).getVisibility());
        // screens[i] names the activity expected for entries(a)[i]. The six MyOrderAty slots are
        // the order header plus grid cells 1 to 5.
        String[] screens = ("MessageAty UserInfoAty MyOrderAty MyOrderAty MyOrderAty MyOrderAty MyOrderAty MyOrderAty"
                + " CheckTrackAty WalletAty HtmlAty AddressListAty ExpandAty MineMemberAty MyCommisionAty").split(" ");
        int[] entries = entries(a);
        // Each tap goes to the same MainAty instance, and each opened intent is taken off the
        // queue before the next tap.
        for (int i = 0; i < entries.length; i++) {
            Intent next = opened(a, entries[i]);
            assertEquals(screens[i], name(next));
            // Slots 2 to 7 must pass tab index i - 2. The order header gives 0, and cells 1 to 5
            // give 1 to 5; for example, slot 5 (cell 3) opens tab 3.
            if (i >= 2 && i <= 7) assertEquals(i - 2, next.getIntExtra("index", -1));
            // Slot 10 (cell 8) opens HtmlAty. Joining url and title with a space lets one
            // assertion check both extras.
            if (i == 10) assertEquals("http://m.shop.example/records.html 提货记录", next.getStringExtra("url") + " " + next.getStringExtra("title"));
        }
        // The settings icon is not among entries(), so it gets its own check.
        assertEquals("SettingAty", screen(a, R.id.ivSetting));
    }

    @Test
    public void messagesListMoreAndDetail() {
        login(ME);
        MessageAty a = open(MessageAty.class, null);
        // The swipe layout wraps the list; touches and view-holder lookups go to the inner
        // RecyclerView.
        RecyclerView list = ((SwipeToLoadRecyclerView) a.findViewById(R.id.swipeToLoadRecyclerViewMessage)).getRecyclerView();
        // Gives queued main-thread work 100 ms so that the first page is loaded and bound before
        // it is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, list.getAdapter().getItemCount());
        // A drag from y=300 to y=100 over 50 ms is a swipe up. The test expects it to ask for
        // another page, which comes back empty: a toast appears and the count stays 3.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        settle();
        assertEquals("暂无更多数据", toast());
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 0 is the message with site_msg_id 3, so the list shows the highest id first.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("会员日活动", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        tap(row);
        Intent next = next(a);
        assertEquals("3", next.getStringExtra("site_msg_id"));
        // The detail screen is built from the extras of the intent the row started, as the system
        // would build it.
        MessageDetailsAty d = open(MessageDetailsAty.class, next.getExtras());
        // The detail title is the row's title wrapped in 【】.
        assertEquals("【会员日活动】", text(d, R.id.tvTitle));
        assertEquals("2024-05-08 08:00:00", text(d, R.id.tvDate));
        assertTrue(html(d).contains("满100减20"));
    }

    @Test
    public void promoteShowsMemberQrAfterPermission() {
        login(ME);
        ExpandAty a = open(ExpandAty.class, null);
        // Until the permission result arrives, the member code label stays empty.
        assertEquals("", text(a, R.id.tvExpand));
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Granting in the shadow alone does not notify the activity. Calling
        // onRequestPermissionsResult with code 288 and two zeros (PERMISSION_GRANTED) replays the
        // system's reply.
        shadowOf(a).grantPermissions(perms);
        a.onRequestPermissionsResult(288, perms, new int[2]);
        assertEquals("【M100001】", text(a, R.id.tvExpand));
        assertNotNull(((ImageView) a.findViewById(R.id.ivExpand)).getDrawable());
        assertTrue(html(a).contains("扫描您的二维码"));
        // Tapping the QR image must show the full-screen overlay.
        tap(a, R.id.ivExpand);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fralayTopView).getVisibility());
    }

    @Test
    public void userInfoShowsFieldsUploadsAvatarAndLinks() throws Exception {
        login(ME);
        // Built with a controller, not open(), because the test must pause, stop, restart and
        // resume this same instance to deliver a result and to force reloads.
        ActivityController<UserInfoAty> c = Robolectric.buildActivity(UserInfoAty.class).setup();
        settle();
        UserInfoAty a = c.get();
        assertEquals("茶友小王", text(a, R.id.tvNickname));
        assertEquals("已设置", text(a, R.id.tvPayPWD));
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****0001", text(a, R.id.tvPhone));
        // With storage already granted, the avatar tap is expected to go straight to an
        // ACTION_GET_CONTENT picker.
        shadowOf(a).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = opened(a, R.id.civHeader);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(a.getCacheDir(), "me.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Stopping and then restarting before the result arrives follows the real order: the
        // picker covered this activity, and results come in before onResume.
        c.pause().stop().restart();
        // Returns RESULT_OK with a file Uri for the three-byte image written above; the activity
        // is expected to upload it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        c.resume();
        settle();
        assertEquals("头像已更新", toast());
        String head = server().member(ME).getString("head");
        // The new head path must contain the member id, as in /head/1_, and the app's cached user
        // info must hold the same value as the server.
        assertTrue(head.contains("/head/1_"));
        assertEquals(head, MyApplication2.app.getUserInfo().get("head"));
        assertEquals("ChangeNicknameAty", screen(a, R.id.tvNicknameClick));
        // The nickname is changed on the server while the activity is stopped, so the new value
        // shows only if restart/resume fetches the profile again.
        c.pause().stop();
        server().member(ME).put("nickname", "山居小王");
        c.restart().resume();
        settle();
        assertEquals("山居小王", text(a, R.id.tvNickname));
        assertEquals("ChangeLoginPWDAty", screen(a, R.id.tvChangeLoginPWD));
        assertEquals(AppConfig.PAY_PASSWORD_CHANGE, opened(a, R.id.tvPayPWDClick).getIntExtra("type", -1));
        assertEquals(AppConfig.CHANGE_PHONE, opened(a, R.id.tvPhoneClick).getIntExtra("type", -1));
    }

    @Test
    public void nicknameEmptyRefusedSavedAndShown() throws Exception {
        login(ME);
        ChangeNicknameAty a = open(ChangeNicknameAty.class, null);
        // Saving with an empty field is refused with a toast, and the screen stays open.
        tap(a, R.id.fbtnSave);
        assertEquals("请输入昵称", toast());
        // Leading and trailing spaces must be trimmed before saving; both the server record and a
        // freshly opened profile must show 品茶人.
        type(a, R.id.etxtNickname, " 品茶人 ");
        tap(a, R.id.fbtnSave);
        assertTrue(a.isFinishing());
        assertEquals("品茶人", server().member(ME).getString("nickname"));
        assertEquals("品茶人", text(open(UserInfoAty.class, null), R.id.tvNickname));
    }

    @Test
    public void loginPasswordChecksThenOldOneRefusedByServer() {
        login(ME);
        ChangeLoginPWDAty a = open(ChangeLoginPWDAty.class, null);
        // Each row is old, new, repeat, and the expected toast. The rows run in order on one
        // screen, so the checks are old password, then new, then match; only the last row submits.
        String[][] steps = {{"", "", "", "请输入原密码"}, {"123456", "", "", "请输入新密码"},
                {"123456", "abc123", "abc124", "两次新密码不一致"}, {"123456", "abc123", "abc123", "密码修改成功"}};
        for (String[] s : steps) {
            type(a, R.id.etxtOldPWD, s[0]);
            type(a, R.id.etxtNewPWD, s[1]);
            type(a, R.id.etxtOnceNewPWD, s[2]);
            tap(a, R.id.fbtnSave);
            assertEquals(s[3], toast());
        }
        // overTls reports whether the server saw this path over TLS.
        assertTrue(server().overTls("Center/modifyPass"));
        // Logging in with the former password 123456 must fail. This shows the server stored the
        // change, not just that the screen showed a toast.
        LoginAty l = open(LoginAty.class, null);
        type(l, R.id.etxtAccount, ME);
        type(l, R.id.etxtPassword, "123456");
        tap(l, R.id.fbtnLogin);
        assertEquals("密码错误", toast());
        assertTrue(server().overTls("Passport/login"));
    }

    @Test
    public void phoneChangedWithCodesAndCountdown() throws Exception {
        login(ME);
        // CHANGE_PHONE starts at the step that verifies the current phone, which is prefilled in
        // masked form.
        ChangePhoneAty a = open(ChangePhoneAty.class, extras("type", AppConfig.CHANGE_PHONE));
        assertEquals("138****0001", text(a, R.id.etxtPhone));
        TextView code = a.findViewById(R.id.tvGetCode);
        tap(code);
        // After the tap the label becomes a countdown such as 59s重新获取, and the view stops taking
        // taps.
        assertTrue(code.getText().toString().matches("\\d+s重新获取"));
        assertFalse(code.isClickable());
        // Idling 60 seconds runs the whole countdown, and the label returns to its default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", code.getText().toString());
        type(a, R.id.etxtCode, "000000");
        tap(a, R.id.fbtnNext);
        assertEquals("验证码错误", toast());
        // verifyCode(account, purpose) reads the code the backend issued. The current phone uses
        // modify_account, and the new phone uses register.
        type(a, R.id.etxtCode, server().verifyCode(ME, "modify_account"));
        tap(a, R.id.fbtnNext);
        Intent next = next(a);
        assertEquals(ME, next.getStringExtra("oldAccount"));
        // The second step is built from the first step's intent, which carries oldAccount.
        ChangePhoneAty b = open(ChangePhoneAty.class, next.getExtras());
        assertEquals("新手机号", text(b, R.id.tvTip));
        type(b, R.id.etxtPhone, "13900000009");
        tap(b, R.id.tvGetCode);
        type(b, R.id.etxtCode, server().verifyCode("13900000009", "register"));
        tap(b, R.id.fbtnNext);
        assertEquals("手机号修改成功", toast());
        // The member under the new phone keeps m_id 1, so the account moved rather than a new one
        // being created.
        assertEquals("1", server().member("13900000009").getString("m_id"));
        // A completed change finishes both the verify step and the new-phone step.
        assertTrue(a.isFinishing() && b.isFinishing());
    }

    @Test
    public void payPasswordSetAfterCodeAndStoredByServer() throws Exception {
        // Uses a second account, not ME, whose pay password the profile test already shows as set.
        login("13800000002");
        // PAY_PASSWORD_SET reuses the code-check screen with purpose pay_pass, and passing it
        // opens SetPayPWDAty.
        ChangePhoneAty a = open(ChangePhoneAty.class, extras("type", AppConfig.PAY_PASSWORD_SET));
        tap(a, R.id.tvGetCode);
        type(a, R.id.etxtCode, server().verifyCode("13800000002", "pay_pass"));
        tap(a, R.id.fbtnNext);
        Intent next = next(a);
        assertEquals("SetPayPWDAty", name(next));
        SetPayPWDAty b = open(SetPayPWDAty.class, next.getExtras());
        // Each row is password, repeat, and the expected toast, run in order on one screen; only
        // the last row saves.
        String[][] steps = {{"", "", "请输入支付密码"}, {"246810", "246811", "两次输入不一致"}, {"246810", "246810", "支付密码设置成功"}};
        for (String[] s : steps) {
            type(b, R.id.etxtPayPWD, s[0]);
            type(b, R.id.etxtOncePayPWD, s[1]);
            tap(b, R.id.fbtnSave);
            assertEquals(s[2], toast());
        }
        assertEquals("246810", server().member("13800000002").getString("pay_pass"));
        assertEquals("已设置", text(open(UserInfoAty.class, null), R.id.tvPayPWD));
    }

    @Test
    public void settingsDialClearUpdateAndLogout() throws Exception {
        login(ME);
        SettingAty a = open(SettingAty.class, null);
        assertEquals("400-800-1234", text(a, R.id.tvPhone));
        tap(a, R.id.fralayPhone);
        // Tapping the phone row must first request CALL_PHONE with code 100; the dial intent
        // follows only after the grant is replayed.
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a).grantPermissions(Manifest.permission.CALL_PHONE);
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[1]);
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        // A file placed in the app cache dir must be gone after the clear action.
        File cached = new File(x.app().getCacheDir(), "c.tmp");
        assertTrue(cached.createNewFile());
        tap(a, R.id.tvClear);
        assertEquals("清理完毕！", toast());
        assertFalse(cached.exists());
        tap(a, R.id.fralayVerify);
        assertTrue(server().overTls("System/checkVersion"));
        // The version check must show an AlertDialog whose message carries the release note.
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(android.R.id.message)).getText().toString().contains("新增储值卡"));
        // The positive button must start an intent with the apk URL as its data.
        tap(update.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://m.shop.example/app.apk", next(a).getDataString());
        // Logout must finish the screen, clear the login flag and empty the cached user info map.
        tap(a, R.id.fbtnExit);
        assertTrue(a.isFinishing());
        assertFalse(Config.isLogin());
        assertTrue(MyApplication2.app.getUserInfo().isEmpty());
    }

    @Test
    public void feedbackEmptyRefusedThenStored() throws Exception {
        login(ME);
        FeedbackAty a = open(FeedbackAty.class, null);
        tap(a, R.id.fbtnSubmit);
        assertEquals("请输入反馈内容", toast());
        type(a, R.id.etxtContent, "希望多上新茶");
        type(a, R.id.etxtLinkType, "qq 10001");
        tap(a, R.id.fbtnSubmit);
        assertEquals("反馈成功！", toast());
        // The last entry of the feedbacks array is the one just submitted; m_id 1 ties it to ME.
        JSONArray all = server().db.getJSONArray("feedbacks");
        JSONObject last = all.getJSONObject(all.length() - 1);
        assertEquals("1|希望多上新茶|qq 10001", last.getString("m_id") + "|" + last.getString("content") + "|" + last.getString("contact"));
    }

    @Test
    public void aboutShowsArticle() {
        // Opened without login(): the about article must load without an account.
        AboutAty a = open(AboutAty.class, null);
        assertTrue(html(a).contains("专注好茶"));
    }

    private static Bundle extras(String key, int value) {
        Bundle b = new Bundle();
        b.putInt(key, value);
        return b;
    }

    /**
     * Returns the 15 tappable ids of the mine page in screen order: message icon, user header,
     * order header, then cells 1 to 12. The cells are looked up by name at run time.
     */
    private static int[] entries(Activity a) {
        int[] ids = {R.id.ivMessage, R.id.linlayUser, R.id.tvMyOrder, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Cell i goes to index i + 2, so cell 1 fills slot 3 and cell 12 fills slot 14, replacing
        // the zeros.
        for (int i = 1; i <= 12; i++)
            ids[i + 2] = a.getResources().getIdentifier("drawableTopCenterTextView" + i, "id", a.getPackageName());
        return ids;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers as typing would, so screens that react to input see
     * it.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Taps first and then takes the next started intent, so the intent belongs to this tap.
     */
    private static Intent opened(Activity a, int id) {
        tap(a, id);
        return next(a);
    }

    private static String screen(Activity a, int id) {
        return name(opened(a, id));
    }

    private static String name(Intent next) {
        // The greedy regex drops everything up to the last dot;
        // com.milatec.wenfeng.ui.lar.LoginAty gives LoginAty.
        return next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private static String html(Activity a) {
        // Reads the data string from the last loadDataWithBaseURL call on the view with id
        // webView.
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }
}
