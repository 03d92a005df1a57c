// Stand-in for the maker's social share SDK (com.milatec.share): the screen that receives Weibo's
// callback; no platform app sends one here, so it closes.
package com.milatec.share.activity;

import android.app.Activity;
import android.os.Bundle;

public class WeiboHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
