/*
 * Adds no behavior of its own; everything comes from WeiboHandlerActivity.
 */
package com.milatec.wenfeng;

import com.milatec.share.activity.WeiboHandlerActivity;

public class WBShareActivity extends WeiboHandlerActivity {
}
