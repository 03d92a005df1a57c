/*
 * Reads a nickname and sends it to Center.modifyInfo for the cached m_id. On the reply it shows
 * the message, copies the nickname into the application's user info and closes. The save click
 * must run first, since onComplete writes whatever the nickname field last held.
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
 * Description：修改昵称
 */
public class ChangeNicknameAty extends BaseAty {

    private Center center;
    private String nickname;

    @ViewInject(R.id.etxtNickname)
    EditText etxtNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("修改昵称");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_change_nickname;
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
        // This updates the local cache directly, so code reading the application's user info sees
        // the new nickname without a reload.
        application.setUserInfoItem("nickname", nickname);
        finish();
    }

    @Event(R.id.fbtnSave)
    private void onViewClicked(View view) {
        nickname = etxtNickname.getText().toString().trim();
        // Only a blank or all-space entry is rejected here, because trimming turns "  " into an
        // empty string.
        if (StringUtils.isEmpty(nickname)) {
            showToast("请输入昵称");
        } else {
            showProgressDialog();
            center.modifyInfo(
                    application.getUserInfo().get("m_id"),
                    "1",
                    nickname,
                    this
            );
        }
    }

}
