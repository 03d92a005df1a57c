/*
 * Wraps the verification-code endpoints: getVerify sends account and unique_code, and checkVerify
 * sends those two fields plus verify. Both post through a new ApiTool to .../Verify/ plus the
 * action name, and results come back only through the listener.
 */
package com.milatec.wenfeng.interfaces;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

/**
 * 验证码接口
 */
public class Verify {

	// 模块名，也就是对应操作类名
	private String module;

	public Verify() {
		super();
		module = getClass().getSimpleName();
	}

	/**
	 * 获取验证码
	 */
	public void getVerify(String account, String unique_code, ApiListener apiListener) {
		RequestParams params = new RequestParams("http://backend.example/" + module + "/getVerify");
		params.addBodyParameter("account", account);
		params.addBodyParameter("unique_code", unique_code);
		new ApiTool().postApi(params, apiListener);
	}

	/**
	 * 验证验证码
	 */
	public void checkVerify(String account, String verify, String unique_code, ApiListener apiListener) {
		RequestParams params = new RequestParams("http://backend.example/" + module + "/checkVerify");
		params.addBodyParameter("account", account);
		params.addBodyParameter("verify", verify);
		params.addBodyParameter("unique_code", unique_code);
		new ApiTool().postApi(params, apiListener);
	}

}
