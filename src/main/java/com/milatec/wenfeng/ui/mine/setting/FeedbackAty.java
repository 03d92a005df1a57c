/*
 * Collects feedback text and an optional contact, sends them through the System client, then
 * confirms with a toast and closes. Nothing is fetched when the screen opens, so requestData stays
 * empty. The request starts only from the submit button, and its success path in onComplete
 * finishes the activity. The imported System is the project's class, so within this file it
 * shadows java.lang.System.
 */
package com.milatec.wenfeng.ui.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.StringUtils;

import com.milatec.frame.config.Config;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.System;
import com.milatec.wenfeng.ui.BaseAty;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class FeedbackAty extends BaseAty {

    @ViewInject(R.id.etxtContent)
    EditText etxtContent;
    @ViewInject(R.id.etxtLinkType)
    EditText etxtLinkType;

    private System system;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("意见反馈");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_feed_back;
    }

    @Override
    protected void initialized() {
        system = new System();
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        showToast("反馈成功！");
        finish();
    }

    @Event(R.id.fbtnSubmit)
    private void onViewClicked(View view) {
        // Both fields are trimmed, so input made only of spaces counts as empty content.
        String content = etxtContent.getText().toString().trim();
        String contact = etxtLinkType.getText().toString().trim();
        if( StringUtils.isEmpty(content)){
            showToast("请输入反馈内容");
        } else {
            showProgressDialog();
            // The member id is sent only when logged in, so a guest submits an empty string. The
            // contact may also be empty, since only the content is checked.
            system.feedback(
                    Config.isLogin() ? application.getUserInfo().get("m_id") : "",
                    content,
                    contact,
                    this);
        }
    }
}
