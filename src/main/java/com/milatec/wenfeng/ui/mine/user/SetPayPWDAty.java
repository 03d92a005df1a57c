/*
 * Reads a pay password twice, checks that it is non-empty and matching, and sends both copies to
 * Center.modifyPayPass with the cached m_id. It is reached from ChangePhoneAty after SMS
 * verification, carrying the type extra. type only picks the title, since setting and changing
 * send the same request. On the reply it marks is_pay_pass as "1" in the application's user info
 * and closes.
 */
package com.milatec.wenfeng.ui.mine.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description：设置支付密码，修改支付密码
 */
public class SetPayPWDAty extends BaseAty {

    private Center center;
    @ViewInject(R.id.etxtPayPWD)
    EditText etxtPayPWD;

    @ViewInject(R.id.etxtOncePayPWD)
    EditText etxtOncePayPWD;

    private int type;//type = AppConfig.PAY_PASSWORD_SET 设置支付密码，type = AppConfig.PAY_PASSWORD_CHANGE 修改支付密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type is read in initialized(); -1, or any value other than PAY_PASSWORD_SET, shows the
        // change title.
        if (type == AppConfig.PAY_PASSWORD_SET) {
            tvActionTitle.setText("设置支付密码");
        } else {
            tvActionTitle.setText("修改支付密码");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_set_pay_pwd;
    }

    @Override
    protected void initialized() {
        center = new Center();
        type = getIntent().getIntExtra("type", -1);
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
        // Setting this flag makes UserInfoAty show 已设置 and send its next pay-password click as
        // PAY_PASSWORD_CHANGE.
        application.setUserInfoItem("is_pay_pass", "1");
        finish();
    }

    @Event(value = {R.id.fbtnSave})
    private void onViewClicked(View view) {
        String pay_pass = etxtPayPWD.getText().toString().trim();
        String re_pay_pass = etxtOncePayPWD.getText().toString().trim();
        // Both inputs are trimmed, so an all-space entry counts as empty.
        if (StringUtils.isEmpty(pay_pass)) {
            showToast("请输入支付密码");
        } else if (!pay_pass.equals(re_pay_pass)) {
            showToast("两次输入不一致");
        } else {
            showProgressDialog();
            center.modifyPayPass(
                    application.getUserInfo().get("m_id"),
                    pay_pass,
                    re_pay_pass,
                    this
            );
        }
    }
}
