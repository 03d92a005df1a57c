// Stand-in for the maker's social share SDK (com.milatec.share): the screen that receives Weibo's
// callback; it hands the intent to the share stand-in and closes.
package com.milatec.share.activity;

import android.app.Activity;
import android.os.Bundle;

import com.milatec.share.platform.MilaTecShareApi;

public class WeiboHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MilaTecShareApi.get(this).handleIntent(getIntent());
        finish();
    }
}
