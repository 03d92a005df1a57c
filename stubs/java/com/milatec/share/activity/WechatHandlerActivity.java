// Stand-in for the maker's social share SDK (com.milatec.share): the screen that receives WeChat's
// callback; it hands the intent to the share stand-in and closes.
package com.milatec.share.activity;

import android.app.Activity;
import android.os.Bundle;

import com.milatec.share.platform.MilaTecShareApi;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MilaTecShareApi.get(this).handleIntent(getIntent());
        finish();
    }
}
