/*
 * Collects the old password and the new one twice, checks them on the device and sends all three
 * to Center.modifyPass with the user's m_id from the application cache. This activity is passed as
 * the callback, so the reply arrives in onComplete, which shows the reply's message and closes the
 * screen.
 */
package com.milatec.wenfeng.ui.mine.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description：修改登录密码
 */
public class ChangeLoginPWDAty extends BaseAty {

    private Center center;
    /**
     * These hold the trimmed inputs of the latest save click and are overwritten on every click.
     */
    private String password;
    private String new_password;
    private String re_new_password;

    @ViewInject(R.id.etxtOldPWD)
    EditText etxtOldPWD;

    @ViewInject(R.id.etxtNewPWD)
    EditText etxtNewPWD;

    @ViewInject(R.id.etxtOnceNewPWD)
    EditText etxtOnceNewPWD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("修改密码");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_change_login_pwd;
    }

    @Override
    protected void initialized() {
        center = new Center();
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
        finish();
    }

    @Event(value = {R.id.fbtnSave})
    private void onViewClicked(View view) {
        password = etxtOldPWD.getText().toString().trim();
        new_password = etxtNewPWD.getText().toString().trim();
        re_new_password = etxtOnceNewPWD.getText().toString().trim();
        // The checks run in order and stop at the first failure: empty old password, then empty
        // new password, then a mismatch. An empty confirmation with a non-empty new password fails
        // the equality test. Both sides are trimmed, so "abc " and "abc" count as equal.
        if (StringUtils.isEmpty(password)) {
            showToast("请输入原密码");
        } else if (StringUtils.isEmpty(new_password)) {
            showToast("请输入新密码");
        } else if (!new_password.equals(re_new_password)) {
            showToast("两次新密码不一致");
        } else {
            showProgressDialog();
            center.modifyPass(
                    application.getUserInfo().get("m_id"),
                    password,
                    new_password,
                    re_new_password,
                    this
            );
        }
    }
}
