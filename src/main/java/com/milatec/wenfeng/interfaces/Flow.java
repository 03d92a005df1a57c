/*
 * Wraps the shopping-flow endpoints of the backend: each method builds an xUtils RequestParams for
 * the backend base URL plus module plus the action name, adds its arguments as body fields under
 * fixed keys, and posts it through a new ApiTool together with the caller's listener. The methods
 * return nothing, so any reply can only come back through that listener. The only state between
 * calls is module, which the constructor sets once.
 */
package com.milatec.wenfeng.interfaces;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

/**
 * 购物流程接口
 */
public class Flow {

    // 模块名，也就是对应操作类名
    private String module;

    public Flow() {
        super();
        // The class's simple name becomes the URL path segment, so requests here go to
        // .../Flow/...; a subclass would send its own simple name instead.
        module = getClass().getSimpleName();
    }

    /**
     * 支付回调
     */
    public void appCallback(String m_id, String order_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/appCallback");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("order_id", order_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 确认订单
     */
    public void confirmOrder(String m_id, String cart_ids, String m_cpn_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/confirmOrder");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("cart_ids", cart_ids);
        params.addBodyParameter("m_cpn_id", m_cpn_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 提交订单
     */
    public void submitOrder(String m_id, String adr_id, String cart_ids, String m_cpn_id, String remark, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/submitOrder");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("adr_id", adr_id);
        params.addBodyParameter("cart_ids", cart_ids);
        params.addBodyParameter("m_cpn_id", m_cpn_id);
        params.addBodyParameter("remark", remark);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 支付
     */
    public void pay(String m_id, String order_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/pay");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("order_id", order_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 去支付
     */
    public void doPay(String m_id, String order_id, String payment, String pay_pass, ApiListener apiListener) {
        // Unlike the other Flow actions, doPay targets an https URL, and it also carries pay_pass
        // in the body.
        RequestParams params = new RequestParams("https://backend.example/" + module + "/doPay");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("order_id", order_id);
        params.addBodyParameter("payment", payment);
        params.addBodyParameter("pay_pass", pay_pass);
        new ApiTool().postApi(params, apiListener);
    }
}
