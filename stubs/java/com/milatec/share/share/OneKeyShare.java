// Stand-in for the maker's social share SDK (com.milatec.share): the platform chooser of a share. Its one caller
// asks for no heading and no cancel button; no platform app is reachable here, so the shared link goes nowhere.
package com.milatec.share.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.milatec.share.listener.OnShareListener;
import com.milatec.share.platform.MilaTecShareApi;
import com.milatec.share.platform.ShareMedia;

public class OneKeyShare {

    private final Activity activity;
    private ShareMedia[] platforms;
    private OnShareListener listener;

    public OneKeyShare(Activity activity) {
        this.activity = activity;
    }

    public OneKeyShare setPlatformList(ShareMedia... platforms) {
        this.platforms = platforms;
        return this;
    }

    public OneKeyShare setUrl(String url, String title, String content, String cover) {
        return this;
    }

    public OneKeyShare setListener(OnShareListener listener) {
        this.listener = listener;
        return this;
    }

    public OneKeyShare showText(boolean showText) {
        return this;
    }

    public OneKeyShare showCancel(boolean showCancel) {
        return this;
    }

    public void show() {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) names[i] = platforms[i].toString();
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MilaTecShareApi.get(activity).share(platforms[which], listener);
            }
        }).show();
    }
}
