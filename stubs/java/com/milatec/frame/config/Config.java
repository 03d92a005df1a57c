// Stand-in for the maker's framework (com.milatec.frame): the login state, kept in SharedPreferences.
package com.milatec.frame.config;

import com.milatec.frame.BaseApplication;

import cn.zero.android.common.util.PreferencesUtils;

public class Config {

    private static final String LOGIN_STATE = "login_state";

    public static boolean isLogin() {
        return PreferencesUtils.getBoolean(BaseApplication.getInstance(), LOGIN_STATE, false);
    }

    public static void setLoginState(boolean login) {
        PreferencesUtils.putBoolean(BaseApplication.getInstance(), LOGIN_STATE, login);
    }
}
