// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): no push service is reachable
// here. It keeps the alias it was given and has JPush's broadcast action and extra names, so that
// the app's receiver gets those broadcasts.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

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

    private static final String TAG = "JPush";

    private static boolean debug;
    private static boolean initialized;
    private static String alias;

    public static void init(Context context) {
        initialized = true;
        if (debug) Log.d(TAG, "init " + context.getPackageName());
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        Log.i(TAG, "alias: " + newAlias);
        if (callback != null) callback.gotResult(initialized ? 0 : -1, newAlias, null);
    }

    /** Resumes a stopped push service; nothing stops it here. */
    public static void onResume(Context context) {
    }

    /** The alias last set. */
    public static String getAlias() {
        return alias;
    }
}
