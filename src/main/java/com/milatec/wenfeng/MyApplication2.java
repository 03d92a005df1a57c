/*
 * Application object that stores itself in the static app field, initializes xUtils, then starts
 * Service1; isLogin defers to Config.
 */
package com.milatec.wenfeng;

import android.content.Intent;

import com.milatec.frame.BaseApplication;
import com.milatec.frame.config.Config;

import org.xutils.x;

public class MyApplication2 extends BaseApplication {

    public static MyApplication2 app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        x.Ext.init(this);
        startService(new Intent(this, Service1.class));
    }

    public boolean isLogin() {
        return Config.isLogin();
    }
}
