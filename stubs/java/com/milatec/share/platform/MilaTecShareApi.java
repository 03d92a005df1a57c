// Stand-in for the maker's social share SDK (com.milatec.share): it hands a share to its platform app and
// reports the outcome. No platform app is reachable here, so a share ends in onError at once and no result
// comes back later.
package com.milatec.share.platform;

import android.app.Activity;
import android.content.Intent;

import com.milatec.share.listener.OnShareListener;

public class MilaTecShareApi {

    private static final MilaTecShareApi INSTANCE = new MilaTecShareApi();

    public static MilaTecShareApi get(Activity activity) {
        return INSTANCE;
    }

    public void share(ShareMedia media, OnShareListener listener) {
        listener.onStart(media.toString());
        listener.onError(media.toString(), new IllegalStateException(media + "客户端不可用"));
    }

    /** A result that a platform app sends back to the sharing screen; none is sent here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
