/*
 * Logs a member in from account and password, or hands off to RegisterFirstAty for registering or
 * resetting a password. A valid form shows a progress dialog and sends passport.login with this
 * screen as the callback. onComplete then shows the server message and passes the data map to
 * signIn, which RegisterFirstAty also calls after registering. The Passport is created in
 * initialized, so it must exist before any click.
 */
package com.milatec.wenfeng.ui.lar;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.PreferencesUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.frame.config.Config;
import com.milatec.frame.tool.AppManager;
import com.milatec.wenfeng.MyApplication2;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Passport;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 登录 */
public class LoginAty extends BaseAty {

    @ViewInject(R.id.etxtAccount)
    EditText etxtAccount;
    @ViewInject(R.id.etxtPassword)
    EditText etxtPassword;

    private Passport passport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("登录");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_login;
    }

    @Override
    protected void initialized() {
        passport = new Passport();
    }

    @Override
    protected void requestData() {

    }

    /**
     * Only the login request is sent from this screen, so each completion here is handled as a
     * login result.
     */
    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
        signIn(this, JSONUtils.parseDataToMap(result));
    }

    /** 保存会员信息和登录状态，推送别名随会员，关闭登录页（注册成功后同样调用） */
    static void signIn(BaseAty aty, Map<String, String> member) {
        // The member map must carry m_id: it is saved under the preferences key m_id and set as
        // the JPush alias, so pushes follow the member.
        MyApplication2.app.setUserInfo(member);
        Config.setLoginState(true);
        PreferencesUtils.putString(aty, "m_id", member.get("m_id"));
        JPushInterface.setAlias(aty.getApplicationContext(), member.get("m_id"), null);
        // Closing LoginAty by class through AppManager also closes the login page when the caller
        // is RegisterFirstAty, opened on top of it.
        AppManager.getInstance().killActivity(LoginAty.class);
    }

    @Event({R.id.fbtnLogin, R.id.tvRegister, R.id.tvForget})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fbtnLogin:
                String account = etxtAccount.getText().toString().trim();
                String password = etxtPassword.getText().toString().trim();
                if (StringUtils.isEmpty(account)) {
                    showToast("请输入手机号");
                } else if (StringUtils.isEmpty(password)) {
                    showToast("请输入密码");
                } else {
                    showProgressDialog();
                    passport.login(account, password, "", "", this);
                }
                break;
            case R.id.tvRegister:
            case R.id.tvForget:
                Bundle bundle = new Bundle();
                // Both links open the same screen; isRegister is true only for tvRegister, so
                // tvForget opens it in password-reset mode.
                bundle.putBoolean("isRegister", view.getId() == R.id.tvRegister);
                startActivity(RegisterFirstAty.class, bundle);
                break;
            default:
                break;
        }
    }
}
