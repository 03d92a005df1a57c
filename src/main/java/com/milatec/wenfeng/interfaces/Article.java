/*
 * Wraps the article detail endpoint. artInfo posts art_id and flag through ApiTool, and the reply
 * goes to the given ApiListener.
 */
package com.milatec.wenfeng.interfaces;

import static com.milatec.wenfeng.config.AppConfig.BASE_URL;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

/**
 * 资讯管理
 */
public class Article {

	/**
	 * Taken from the class name, so the request path starts with "Article/".
	 */
	private String module = getClass().getSimpleName();

	/**
	 * 资讯详情
	 * 
	 * @param artId 资讯id
	 * @param flag
	 * @param apiListener
	 */
	public void artInfo(String artId, String flag, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module
				+ "/artInfo");
		params.addBodyParameter("art_id", artId);
		params.addBodyParameter("flag", flag);
		new ApiTool().postApi(params, apiListener);
	}

}
