/*
 * Wraps the site-message endpoints: each method posts m_id, plus a paging or message field where
 * one is needed, to the backend base URL plus module plus the action name through a new ApiTool,
 * and the reply comes back only through the listener. module is fixed at construction from the
 * class's simple name.
 */
package com.milatec.wenfeng.interfaces;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

/**
 * 消息接口
 */
public class SiteMessage {

    // 模块名，也就是对应操作类名
    private String module;

    public SiteMessage() {
        super();
        module = getClass().getSimpleName();
    }

    /**
     * 获取站内信列表
     */
    public void messages(String m_id, String p, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/messages");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("p", p);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 站内信详情
     */
    public void detail(String m_id, String site_msg_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/detail");
        params.addBodyParameter("m_id", m_id);
        params.addBodyParameter("site_msg_id", site_msg_id);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 是否有最新消息
     */
    public void notRead(String m_id, ApiListener apiListener) {
        // Only m_id is sent, and the unread answer can only come back through the listener.
        RequestParams params = new RequestParams("http://backend.example/" + module + "/notRead");
        params.addBodyParameter("m_id", m_id);
        new ApiTool().postApi(params, apiListener);
    }

}
