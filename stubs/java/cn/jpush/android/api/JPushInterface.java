// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): no push service is reachable
// here. It keeps the alias it was given and has JPush's broadcast action and extra names, so that
// the app's receiver gets those broadcasts.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static String alias;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debugMode) {
    }

    /** The app passes no callback (null). */
    public static void setAlias(Context context, String newAlias, Object callback) {
        alias = newAlias;
    }

    /** Resumes a stopped push service; nothing stops it here. */
    public static void onResume(Context context) {
    }

    /** The alias last set. */
    public static String getAlias() {
        return alias;
    }
}
