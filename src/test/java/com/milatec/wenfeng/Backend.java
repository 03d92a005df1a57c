package com.milatec.wenfeng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.milatec.frame.config.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.task.PriorityExecutor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;

import cn.zero.android.common.util.PreferencesUtils;
import shop.ShopServer;

/**
 * The tests' helper: runs the stand-in backend (stubs/server) and points the app at it as its HTTP and HTTPS proxy
 * (trusting its certificate),
 * lets the main looper handle the replies, and signs a member in as LoginAty does.
 */
public final class Backend {

    private static final String[][] EXECUTORS = {{"org.xutils.http.HttpTask", "HTTP_EXECUTOR"},
            {"org.xutils.http.HttpTask", "CACHE_EXECUTOR"}, {"org.xutils.image.ImageLoader", "EXECUTOR"},
            {"org.xutils.common.task.TaskProxy", "sDefaultExecutor"}};

    private static ShopServer server;

    private Backend() {
    }

    /** Starts the server once per JVM, with its start state on every call (call it before each test). */
    public static ShopServer start() {
        try {
            if (server == null) server = new ShopServer();
            else server.reset();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
        return server;
    }

    public static ShopServer server() {
        return server;
    }

    /** Runs the main looper until every request has been answered and its reply handled (at most about 5 s). */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 5000;
        for (int calm = 0; calm < 4 && System.currentTimeMillis() < end; ) {
            looper.idle();
            calm = !clientBusy() && !server.busy() && looper.isIdle() ? calm + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        looper.idle();
    }

    /** True while one of xUtils' task pools (requests, images) still runs or holds a task. */
    private static boolean clientBusy() {
        for (String[] f : EXECUTORS) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                ThreadPoolExecutor pool = ((PriorityExecutor) field.get(null)).getThreadPoolExecutor();
                if (pool.getTaskCount() != pool.getCompletedTaskCount()) return true;
            } catch (ReflectiveOperationException | ClassCastException e) {
                // a pool this xUtils does not have
            }
        }
        return false;
    }

    /** Signs the member with this account in, with the user info that Passport/login gives. */
    public static Map<String, String> login(String account) {
        Map<String, String> info = server.memberInfo(account);
        MyApplication2.app.setUserInfo(info);
        Config.setLoginState(true);
        PreferencesUtils.putString(MyApplication2.app, "m_id", info.get("m_id"));
        return info;
    }

    /** Opens a screen as the app would start it, with these extras, and lets its first requests be answered. */
    public static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** A user's tap: xUtils' @Event ignores a second click within 300 ms, so taps are spaced as a person's are. */
    public static void tap(View view) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        settle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen the activity asked to start next, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
