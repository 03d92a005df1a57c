/*
 * Wraps the home-page endpoint: index posts m_id to .../Index/index through a new ApiTool, with
 * the reply reaching only the listener, because the constructor sets module from the class's
 * simple name.
 */
package com.milatec.wenfeng.interfaces;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

/**
 * 主页接口
 */
public class Index {

    // 模块名，也就是对应操作类名
    private String module;

    public Index() {
        super();
        module = getClass().getSimpleName();
    }

    /**
     * 获取首页数据
     */
    public void index(String m_id, ApiListener apiListener) {
        RequestParams params = new RequestParams("http://backend.example/" + module + "/index");
        params.addBodyParameter("m_id", m_id);
        new ApiTool().postApi(params, apiListener);
    }

}
