// Stand-in for the maker's framework (com.milatec.frame): the application base class holding the
// signed-in member's info, kept in SharedPreferences so a restarted app still knows it.
package com.milatec.frame;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.zero.android.common.util.PreferencesUtils;

public class BaseApplication extends Application {

    private static final String USER_INFO = "user_info";

    private static BaseApplication instance;

    private Map<String, String> userInfo;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Map<String, String> getUserInfo() {
        if (userInfo == null) {
            userInfo = new HashMap<String, String>();
            try {
                JSONObject json = new JSONObject(PreferencesUtils.getString(this, USER_INFO, "{}"));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    userInfo.put(key, json.isNull(key) ? null : json.optString(key));
                }
            } catch (JSONException ignored) {
            }
        }
        return userInfo;
    }

    public void setUserInfo(Map<String, String> info) {
        userInfo = new HashMap<String, String>(info);
        PreferencesUtils.putString(this, USER_INFO, new JSONObject(userInfo).toString());
    }

    public void setUserInfoItem(String key, String value) {
        Map<String, String> info = getUserInfo();
        info.put(key, value);
        setUserInfo(info);
    }
}
