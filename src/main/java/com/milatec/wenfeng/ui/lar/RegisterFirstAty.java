/*
 * Handles both registration and password reset on one form, chosen by the isRegister extra.
 * Tapping get code sends Verify/getVerify with the scene register or find_pass and starts a
 * 60-second countdown on success. Submit either sends Passport/register, after which the member is
 * signed in through LoginAty.signIn, or first checks the code with Verify/checkVerify and only
 * then sends Passport/findPass. onComplete tells these steps apart by substrings of the request
 * URI.
 */
package com.milatec.wenfeng.ui.lar;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Passport;
import com.milatec.wenfeng.interfaces.Verify;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.util.TimeCount;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 注册（isRegister = true），找回密码（isRegister = false） */
public class RegisterFirstAty extends BaseAty {

    @ViewInject(R.id.etxtPhone)
    EditText etxtPhone;
    @ViewInject(R.id.etxtCode)
    EditText etxtCode;
    @ViewInject(R.id.tvGetCode)
    TextView tvGetCode;
    @ViewInject(R.id.etxtPassword)
    EditText etxtPassword;
    @ViewInject(R.id.etxtRePassword)
    EditText etxtRePassword;
    @ViewInject(R.id.fbtnSubmit)
    Button fbtnSubmit;

    private boolean isRegister;
    // 验证码场景
    private String uniqueCode;
    /**
     * These are fields because the reset flow sends findPass from onComplete, after checkVerify
     * returns, using the values read at the last submit click.
     */
    private String account, password, re_password;
    private Verify verify;
    private Passport passport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText(isRegister ? "注册" : "找回密码");
        fbtnSubmit.setText(isRegister ? "注册" : "确定");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_register_first;
    }

    @Override
    protected void initialized() {
        verify = new Verify();
        passport = new Passport();
        isRegister = getIntent().getBooleanExtra("isRegister", true);
        // The scene is sent with both getVerify and checkVerify; the extra defaults to true, so a
        // missing extra means registration.
        uniqueCode = isRegister ? "register" : "find_pass";
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(RequestParams params, String result) {
        // This returns before the base handling and the toast, so the check step shows nothing and
        // the user sees only the findPass result.
        if (params.getUri().contains("Verify/checkVerify")) {
            passport.findPass(account, password, re_password, this);
            return;
        }
        super.onComplete(params, result);
        showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
        if (params.getUri().contains("Verify/getVerify")) {
            // 60000 ms in steps of 1000 ms, counted down on tvGetCode.
            new TimeCount(60000L, 1000L, tvGetCode).start();
        } else if (params.getUri().contains("Passport/register")) {
            LoginAty.signIn(this, JSONUtils.parseDataToMap(result));
            finish();
        } else if (params.getUri().contains("Passport/findPass")) {
            finish();
        }
    }

    @Event({R.id.tvGetCode, R.id.fbtnSubmit})
    private void onViewClicked(View view) {
        account = etxtPhone.getText().toString().trim();
        // Only a minimum length is checked: a 10-character entry is rejected, and 11 or more
        // characters pass.
        if (account.length() < 11) {
            showToast("请输入11位手机号");
            return;
        }
        if (view.getId() == R.id.tvGetCode) {
            showProgressDialog();
            verify.getVerify(account, uniqueCode, this);
            return;
        }
        String code = etxtCode.getText().toString().trim();
        password = etxtPassword.getText().toString().trim();
        re_password = etxtRePassword.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else if (StringUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (!password.equals(re_password)) {
            showToast("两次密码不一致");
        } else {
            showProgressDialog();
            if (isRegister) {
                passport.register(account, password, re_password, code, "", "", this);
            } else {
                // Reset mode does not send the new password yet; onComplete sends findPass once
                // the code is accepted.
                verify.checkVerify(account, code, uniqueCode, this);
            }
        }
    }
}
