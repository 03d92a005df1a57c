/*
 * Wraps the system endpoints for regions, banks, site configuration, feedback, hot searches and
 * reasons. Each method posts its arguments as body fields to the backend base URL plus module plus
 * the action name through a new ApiTool and returns nothing, so results arrive only through the
 * supplied listener. module, taken from the class's simple name at construction, is the only
 * state.
 */
package com.milatec.wenfeng.interfaces;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

/**
 * 系统接口
 */
public class System {

    // 模块名，也就是对应操作类名
    private String module;

    public System() {
        super();
        // getSimpleName returns "System", so URLs go to .../System/...; because the class is named
        // System, an unqualified System inside this package refers to this class and not to
        // java.lang.System.
        module = getClass().getSimpleName();
    }

    /**
     * 获取城市信息
     */
    public void getRegion(String reg_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/getRegion");
        params.addBodyParameter("reg_id", reg_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 获取银行列表
     */
    public void getBanks(ApiListener apiListener) {
        // Like getHotSearch, this sends no body fields, only the URL.
        RequestParams params = new RequestParams("http://backend.example/" + module + "/getBanks");
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 根据卡号获取开户行
     */
    public void getBankByNumber(String number, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/getBankByNumber");
        params.addBodyParameter("number", number);
        new ApiTool().postApi(params, apiListener);
    }

    // 获取网站基础配置
    public void getConfig(String identifier, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/getConfig");
        params.addBodyParameter("identifier", identifier);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 意见反馈
     */
    public void feedback(String m_id, String content, String contact, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/feedback");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("content", content);
        params.addBodyParameter("contact", contact);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 热门搜索关键字
     */
    public void getHotSearch(ApiListener apiListener) {
        final RequestParams params = new RequestParams("http://backend.example/" + module + "/getHotSearch");
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 获取原因
     */
    public void getReason(String type, ApiListener apiListener) {
        // type is passed through unchecked and is the only body field.
        RequestParams params = new RequestParams("http://backend.example/" + module + "/getReason");
        params.addBodyParameter("type", type);
        new ApiTool().postApi(params, apiListener);
    }

}
