/*
 * Wraps the account endpoints for register, login and password recovery, and unlike most other
 * wrappers here, all three post to an https URL. Each method adds its arguments as body fields and
 * hands them, with the caller's listener, to a new ApiTool, returning nothing. module, set from
 * the class's simple name, is the only state kept.
 */
package com.milatec.wenfeng.interfaces;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

/**
 * 通行证接口
 */
public class Passport {

    // 模块名，也就是对应操作类名
    private String module;

    public Passport() {
        super();
        module = getClass().getSimpleName();
    }

    /**
     * 注册
     */
    public void register(String account, String password, String re_password, String code, String openid, String platform, ApiListener apiListener) {
        // password and re_password are both sent as given; this method does not compare them.
        RequestParams params = new RequestParams("https://backend.example/" + module + "/register");
        params.addBodyParameter("account", account);
        params.addBodyParameter("password", password);
        params.addBodyParameter("re_password", re_password);
        params.addBodyParameter("code", code);
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("platform", platform);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 登录
     */
    public void login(String account, String password, String openid, String platform, ApiListener apiListener) {
        // Sends the same account, password, openid and platform keys that register uses, without
        // re_password or code.
        RequestParams params = new RequestParams("https://backend.example/" + module + "/login");
        params.addBodyParameter("account", account);
        params.addBodyParameter("password", password);
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("platform", platform);
        new ApiTool().postApi(params, apiListener);
    }

    /**
     * 找回密码
     */
    public void findPass(String account, String password, String re_password, ApiListener apiListener) {
        RequestParams params = new RequestParams("https://backend.example/" + module + "/findPass");
        params.addBodyParameter("account", account);
        params.addBodyParameter("password", password);
        params.addBodyParameter("re_password", re_password);
        new ApiTool().postApi(params, apiListener);
    }

}
