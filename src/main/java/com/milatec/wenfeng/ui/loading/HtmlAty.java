/*
 * Opens a web page or an HTML string passed in the intent, under an optional title. initialized
 * reads the "flag" and "url" extras, and onCreate loads from those fields, so both must be set
 * before its loading step. With flag "info" the url extra holds HTML markup rather than an
 * address. With flag "advert", leaving by back or home goes on to the guide or main page instead
 * of just closing.
 */
package com.milatec.wenfeng.ui.loading;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import cn.zero.android.common.util.PreferencesUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.ProgressWebView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.MainAty;

import org.xutils.view.annotation.ViewInject;

/** 加载Html页 */
@SuppressWarnings("unused")
public class HtmlAty extends BaseAty {

	@ViewInject(R.id.webview)
	private ProgressWebView webView;

	private String url;
	private String flag = "";// 系统信息需加载本地html

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getIntent().getExtras().getString("title");
		// The title is replaced only when the extra is non-empty; otherwise the action bar keeps
		// its default text.
		if (!StringUtils.isEmpty(title)) {
			tvActionTitle.setText(title);
		}

		if (StringUtils.equals(flag, "info")) {
			// The "url" string is rendered here as markup with an empty base URL, rather than
			// fetched.
			webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_html;
	}

	@Override
	protected void initialized() {
		// 在系统信息中 [flag] 为 info
		flag = getIntent().getStringExtra("flag");
		url = getIntent().getStringExtra("url");
	}

	@Override
	protected void requestData() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // 点击返回键
			if (StringUtils.equals(flag, "advert")) {
				startNextPage();
			} else {
				finish();
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the web view so whatever it launched can receive them.
		webView.handleResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (StringUtils.equals(flag, "advert")) {
			startNextPage();
		} else {
			finish();
		}
	}

	private void startNextPage() {
		// Uses the same AppConfig.IS_FIRST key and default as AdvertAty, so both pages choose the same
		// next page.
		if (PreferencesUtils.getBoolean(this, AppConfig.IS_FIRST, true)) {
			startActivity(GuideAty.class, null);
		} else {
			startActivity(MainAty.class, null);
		}
		finish();
	}

}
