/*
 * Builds and posts cart API requests. Each method creates RequestParams for BASE_URL plus the
 * module name and an action path, adds m_id and its own body fields, and hands the request to a
 * new ApiTool. The reply goes to the given ApiListener.
 */
package com.milatec.wenfeng.interfaces;

import static com.milatec.wenfeng.config.AppConfig.BASE_URL;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

/**
 * 购物车管理
 */
public class Cart {
	
	/**
	 * Because getClass() returns the runtime class, paths start with "Cart/" (for example BASE_URL
	 * + "Cart/addToCart"). Renaming or subclassing the class changes every path.
	 */
	private String module = getClass().getSimpleName();
	
	/**
	 * 增加商品到购物车
	 * 
	 * @param m_id
	 * @param goods_id 商品id
	 * @param number 数量
	 * @param apiListener
	 */
	public void addToCart(String m_id, String goods_id, String number, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/addToCart");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("goods_id", goods_id);
		// number is sent as the string given. The count kept by AppConfig is not updated here.
		params.addBodyParameter("number", number);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 购物车列表
	 * 
	 * @param m_id
	 * @param apiListener
	 */
	public void cartList(String m_id, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/cartList");
		params.addBodyParameter("m_id", m_id);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 删除购物车
	 * 
	 * @param m_id
	 * @param cart_ids 购物车id
	 * @param apiListener
	 */
	public void delFromCart(String m_id, String cart_ids, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/delFromCart");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("cart_ids", cart_ids);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 更新购物车
	 * 
	 * @param m_id
	 * @param data 更新数据
	 * @param apiListener
	 */
	public void updCart(String m_id, String data, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/updCart");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("data", data);
		new ApiTool().postApi(params, apiListener);
	}
	
	/**
	 * 统计
	 * 
	 * @param m_id
	 * @param cart_ids
	 * @param apiListener
	 */
	public void getTotal(String m_id, String cart_ids, ApiListener apiListener) {
		RequestParams params = new RequestParams(BASE_URL + module + "/getTotal");
		params.addBodyParameter("m_id", m_id);
		// Sends the same fields as delFromCart; only the action path differs.
		params.addBodyParameter("cart_ids", cart_ids);
		new ApiTool().postApi(params, apiListener);
	}

}
