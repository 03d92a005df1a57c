// Stand-in for the maker's social share SDK (com.milatec.share): the platform chooser of a share.
package com.milatec.share.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.milatec.share.listener.OnShareListener;
import com.milatec.share.platform.MilaTecShareApi;
import com.milatec.share.platform.ShareMedia;

public class OneKeyShare {

    private final Activity activity;
    private ShareMedia[] platforms = ShareMedia.values();
    private String url, title, content, cover;
    private OnShareListener listener;
    private boolean showText = true;
    private boolean showCancel = true;

    public OneKeyShare(Activity activity) {
        this.activity = activity;
    }

    public OneKeyShare setPlatformList(ShareMedia... platforms) {
        this.platforms = platforms;
        return this;
    }

    public OneKeyShare setUrl(String url, String title, String content, String cover) {
        this.url = url;
        this.title = title;
        this.content = content;
        this.cover = cover;
        return this;
    }

    public OneKeyShare setListener(OnShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Whether the chooser shows its heading text. */
    public OneKeyShare showText(boolean showText) {
        this.showText = showText;
        return this;
    }

    /** Whether the chooser has a cancel button. */
    public OneKeyShare showCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public void show() {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) names[i] = platforms[i].toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MilaTecShareApi.get(activity).share(platforms[which], listener);
                    }
                });
        if (showText) builder.setTitle("分享到");
        if (showCancel) builder.setNegativeButton("取消", null);
        builder.show();
    }
}
