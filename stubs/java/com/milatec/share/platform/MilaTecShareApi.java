// Stand-in for the maker's social share SDK (com.milatec.share): it hands a share to its platform app and
// reports the outcome. No platform app is reachable here, so a share always ends in onError.
package com.milatec.share.platform;

import android.app.Activity;
import android.content.Intent;

import com.milatec.share.listener.OnShareListener;

public class MilaTecShareApi {

    private static final MilaTecShareApi INSTANCE = new MilaTecShareApi();

    private ShareMedia pending;
    private OnShareListener listener;

    public static MilaTecShareApi get(Activity activity) {
        return INSTANCE;
    }

    public void share(ShareMedia media, OnShareListener listener) {
        pending = media;
        this.listener = listener;
        if (listener != null) listener.onStart(media.toString());
        finish(false);
    }

    /** A result that a platform app sends back to the sharing screen. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish(resultCode == Activity.RESULT_CANCELED);
    }

    /** A callback intent that a platform app sends to its handler screen. */
    public void handleIntent(Intent intent) {
        finish(false);
    }

    private void finish(boolean cancelled) {
        if (pending == null) return;
        ShareMedia media = pending;
        OnShareListener l = listener;
        pending = null;
        listener = null;
        if (l == null) return;
        if (cancelled) {
            l.onCancel(media.toString());
        } else {
            l.onError(media.toString(), new IllegalStateException(media + "客户端不可用"));
        }
    }
}
