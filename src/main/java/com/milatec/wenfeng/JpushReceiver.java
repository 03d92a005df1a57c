/*
 * Handles broadcasts from the JPush SDK by branching on the intent action. Custom messages and
 * received notifications are only read, and for notifications the extras are logged. When a
 * notification is opened, its extras JSON is parsed into a map, and the map's "target_rule" and
 * "param" entries are handed to Constants.skipRule to open the matching page.
 */
package com.milatec.wenfeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.zero.android.common.util.JSONUtils;

import com.milatec.wenfeng.config.Constants;

import java.util.Map;

public class JpushReceiver extends BroadcastReceiver {
    /**
     * Holds the extras string of the last notification this receiver instance handled; both
     * notification branches reassign it.
     */
    private String extras;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        if (action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            // 自定义消息
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            bundle.getString(JPushInterface.EXTRA_EXTRA);
        } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
            // 通知
            String notification_title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String notification_content = bundle.getString(JPushInterface.EXTRA_ALERT);
            extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i("tag", getClass().getSimpleName() + " extras:" + extras);

            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

        } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
            extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i("tag", getClass().getSimpleName() + " 用户点击了通知 extras:" + extras);
            // The extras JSON becomes key/value pairs. A missing key gives null from map.get,
            // which skipRule turns into the string "null" and sends to its default branch.
            Map<String,String> map = JSONUtils.parseKeyAndValueToMap(extras);
            // 广播里打开页面须开新任务栈
            Constants.skipRule(new ContextWrapper(context) {
                // Every branch of skipRule calls context.startActivity, so overriding it here adds
                // the flag to each intent without skipRule knowing about the receiver. Passing
                // isBanner as false means HTML pages get no "advert" flag.
                @Override
                public void startActivity(Intent intent) {
                    super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }, map.get("target_rule"), map.get("param"), false);
        }
    }
}
