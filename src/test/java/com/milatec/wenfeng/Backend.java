package com.milatec.wenfeng;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milatec.frame.config.Config;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import cn.zero.android.common.util.PreferencesUtils;
import shop.ShopServer;

/**
 * The tests' helper: runs the stand-in backend (stubs/server) and points the app at it as its HTTP proxy,
 * lets the main looper handle the replies, and signs a member in as LoginAty does.
 */
public final class Backend {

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
        return server;
    }

    public static ShopServer server() {
        return server;
    }

    /** Runs the main looper until every request has been answered and its reply handled (at most about 5 s). */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 5000;
        int last = -1;
        for (int calm = 0; calm < 8 && System.currentTimeMillis() < end; ) {
            looper.idle();
            int seen = server.received();
            calm = seen == last && !server.busy() && looper.isIdle() ? calm + 1 : 0;
            last = seen;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        looper.idle();
    }

    /** Signs the member with this account in, with the user info that Passport/login gives. */
    public static Map<String, String> login(String account) {
        Map<String, String> info = server.memberInfo(account);
        MyApplication2.app.setUserInfo(info);
        Config.setLoginState(true);
        PreferencesUtils.putString(MyApplication2.app, "m_id", info.get("m_id"));
        return info;
    }
}
