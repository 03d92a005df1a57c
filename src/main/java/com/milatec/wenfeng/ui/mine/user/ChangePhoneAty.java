/*
 * Runs SMS verification for two flows chosen by the type extra. For a phone change, a first
 * instance checks a code sent to the cached account. It then opens a second instance (isSecond
 * true), where the user enters a new number, gets a code for it and submits old number, new number
 * and code to Center.modifyAccount. For setting or changing the pay password, one instance checks
 * a code for the current account and hands over to SetPayPWDAty. onComplete tells the replies
 * apart by the request URI.
 */
package com.milatec.wenfeng.ui.mine.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.FButton;

import com.milatec.frame.tool.AppManager;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.interfaces.Verify;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.util.TimeCount;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description：修改手机号
 */
public class ChangePhoneAty extends BaseAty {

    @ViewInject(R.id.tvTip)
    TextView tvTip;
    @ViewInject(R.id.etxtPhone)
    EditText etxtPhone;
    @ViewInject(R.id.etxtCode)
    EditText etxtCode;
    @ViewInject(R.id.tvGetCode)
    TextView tvGetCode;
    @ViewInject(R.id.fbtnNext)
    FButton fbtnNext;

    // type = AppConfig.CHANGE_PHONE 修改手机号，type = AppConfig.PAY_PASSWORD_SET 设置支付密码，type = AppConfig.PAY_PASSWORD_CHANGE 修改支付密码
    private int type;
    private boolean isSecond = false;//是否是更换后的获取验证码和确定
    /**
     * This is the account verified on the first screen, passed in by that screen and sent as the
     * old number to modifyAccount. It is null on the first screen.
     */
    private String oldAccount;
    /**
     * This is the number the latest click acted on: the cached account on the first screen, or the
     * typed number on the second.
     */
    private String account;
    private Verify verify;
    private Center center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These reads depend on initialized() having stored the intent extras. With the defaults
        // (isSecond false, type -1), the button reads 下一步 and the last branch is taken, provided
        // -1 matches neither AppConfig constant.
        fbtnNext.setText(isSecond ? "确认" : "下一步");
        if (type == AppConfig.CHANGE_PHONE) {
            tvActionTitle.setText("更改手机号");
            // Only the first phone-change screen locks the field to the current number; on the
            // second screen it stays editable for the new number.
            if (!isSecond) {
                etxtPhone.setEnabled(false);
                etxtPhone.setText(application.getUserInfo().get("account_format"));
            }
            tvTip.setText(isSecond ? "新手机号" : "原手机号");
        } else if (type == AppConfig.PAY_PASSWORD_SET) {
            tvActionTitle.setText("设置支付密码");
            etxtPhone.setEnabled(false);
            etxtPhone.setText(application.getUserInfo().get("account_format"));
            tvTip.setText("手机号");
        } else {
            tvActionTitle.setText("修改支付密码");
            etxtPhone.setEnabled(false);
            etxtPhone.setText(application.getUserInfo().get("account_format"));
            tvTip.setText("手机号");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_change_phone;
    }

    @Override
    protected void initialized() {
        verify = new Verify();
        center = new Center();
        isSecond = getIntent().getBooleanExtra("isSecond", false);
        type = getIntent().getIntExtra("type", -1);
        oldAccount = getIntent().getStringExtra("oldAccount");
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        if (params.getUri().contains("Verify/getVerify")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            // The countdown starts after the code request's reply arrives, not on the click
            // itself.
            new TimeCount(60000L, 1000L, tvGetCode).start();
        }
        if (params.getUri().contains("Verify/checkVerify")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            // A passed check on the first phone-change screen opens the second screen with the
            // verified account as oldAccount, and this screen stays open underneath.
            if (type == AppConfig.CHANGE_PHONE) {
                if (!isSecond) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSecond", true);
                    bundle.putInt("type", type);
                    bundle.putString("oldAccount", account);
                    startActivity(ChangePhoneAty.class, bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                startActivity(SetPayPWDAty.class, bundle);
                finish();
            }
        }
        if (params.getUri().contains("Center/modifyAccount")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            // finish closes the second screen. ChangePhoneAty.class is then passed to
            // AppManager.killActivity, since the first screen was left open when it launched this
            // one.
            finish();
            AppManager.getInstance().killActivity(ChangePhoneAty.class);
        }
    }

    @Event(value = {R.id.tvGetCode, R.id.fbtnNext})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvGetCode:
                // The first screen uses the cached "account" value, not the "account_format" text
                // shown in the field.
                if (!isSecond) {
                    account = application.getUserInfo().get("account");
                } else {
                    account = etxtPhone.getText().toString().trim();
                    // Only lengths under 11 are rejected, so a typed "12345" (5 characters) stops
                    // here, while longer input is sent as typed.
                    if (account.length() < 11) {
                        showToast("请输入11位手机号");
                        return;
                    }
                }
                // The scene string depends on the step: the current number uses "modify_account",
                // a new number uses "register", and both pay-password types use "pay_pass".
                // checkVerify below reuses the matching scene.
                if (type == AppConfig.CHANGE_PHONE) {
                    showProgressDialog();
                    if (!isSecond) {
                        verify.getVerify(
                                account,
                                "modify_account",
                                this
                        );
                    } else {
                        verify.getVerify(
                                account,
                                "register",
                                this
                        );
                    }
                } else {
                    showProgressDialog();
                    verify.getVerify(
                            account,
                            "pay_pass",
                            this
                    );
                }
                break;
            case R.id.fbtnNext:
                String code = etxtCode.getText().toString().trim();
                if (!isSecond) {
                    account = application.getUserInfo().get("account");
                } else {
                    account = etxtPhone.getText().toString().trim();
                    if (account.length() < 11) {
                        showToast("请输入11位手机号");
                        return;
                    }
                }
                showProgressDialog();
                if (type == AppConfig.CHANGE_PHONE) {
                    if (!isSecond) {
                        verify.checkVerify(
                                account,
                                code,
                                "modify_account",
                                this
                        );
                    } else {
                        // The second screen skips checkVerify and sends the code straight to
                        // modifyAccount along with the old and new numbers.
                        center.modifyAccount(
                                application.getUserInfo().get("m_id"),
                                oldAccount,
                                account,
                                code,
                                this
                        );
                    }
                } else {
                    verify.checkVerify(
                            account,
                            code,
                            "pay_pass",
                            this
                    );
                }
                break;
            default:
                break;
        }
    }
}
