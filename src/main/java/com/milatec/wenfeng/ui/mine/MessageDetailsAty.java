/*
 * Shows one site message. initialized takes site_msg_id from the intent, requestData fetches its
 * detail for the logged-in member, and onComplete fills in the subject in brackets, the creation
 * time and the HTML body.
 */
package com.milatec.wenfeng.ui.mine;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.SiteMessage;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

/*
 *  消息详情界面
 */
public class MessageDetailsAty extends BaseAty {

	@ViewInject(R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(R.id.tvDate)
	TextView tvDate;
	@ViewInject(R.id.webView)
	WebView webView;

	private SiteMessage siteMessage;
	private String site_msg_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionTitle.setText("消息详情");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_message_details;
	}

	@Override
	protected void initialized() {
		siteMessage = new SiteMessage();
		// Null if the launching intent has no "site_msg_id" extra.
		site_msg_id = getIntent().getStringExtra("site_msg_id");
	}

	@Override
	protected void requestData() {
		showProgressContent();
		siteMessage.detail(application.getUserInfo().get("m_id"),site_msg_id,this);

	}

	@Override
	public void onComplete(RequestParams params, String result) {
		Log.e("aa","MessageDetailsAty = "+result);

		Map<String, String> map = JSONUtils.parseDataToMap(result);
		tvTitle.setText("【"+map.get("subject")+"】");
		tvDate.setText(map.get("create_time"));
		// The content field is HTML markup rendered with an empty base URL, so it is not loaded
		// from a server address.
		webView.loadDataWithBaseURL("",map.get("content"), "text/html", "UTF-8",null);

		super.onComplete(params, result);
	}

}
