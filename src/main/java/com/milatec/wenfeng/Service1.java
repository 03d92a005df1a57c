/*
 * Unbound service that sets up JPush in onCreate. It initializes the SDK with the application
 * context and turns debug logging off. When MyApplication2 reports a logged-in user, it also sets
 * the push alias to the stored "m_id" preference and calls JPushInterface.onResume.
 */
package com.milatec.wenfeng;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.zero.android.common.util.PreferencesUtils;

public class Service1 extends Service {

    public Service1() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化极光推送
        JPushInterface.init(MyApplication2.app.getApplicationContext());
        // 关闭调试日志
        JPushInterface.setDebugMode(false);
        if (MyApplication2.app.isLogin()) {
            Log.i("RRL", "Service1 isLogin m_id:" + PreferencesUtils.getString(this, "m_id"));
            JPushInterface.setAlias(MyApplication2.app.getApplicationContext(), PreferencesUtils.getString(this, "m_id"), null);
            JPushInterface.onResume(MyApplication2.app.getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so this service can only be started.
        return null;
    }
}
