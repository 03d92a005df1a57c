/*
 * The activity adds nothing and inherits all its behaviour from WechatHandlerActivity.
 */
package com.milatec.wenfeng.wxapi;

import com.milatec.share.activity.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}
