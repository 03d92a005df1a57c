/*
 * Settings screen: it shows the app version and a service phone number, and routes taps to
 * feedback, about, cache clearing, dialing, the update check and logout. The phone number comes
 * from the config request started in requestData and reaches tvPhone through onComplete. Dialing
 * later reads that same text, so it depends on that request having completed. Calling needs
 * CALL_PHONE, requested under code 100, and the annotated success and failure methods below
 * continue from there, with count limiting the re-requests.
 */
package com.milatec.wenfeng.ui.mine.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.permission.PermissionFail;
import cn.zero.android.common.permission.PermissionSuccess;
import cn.zero.android.common.util.FileManager;
import cn.zero.android.common.util.JSONUtils;

import com.milatec.frame.config.Config;
import com.milatec.frame.update.UpdateManager;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.System;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SettingAty extends BaseAty {

    @ViewInject(R.id.tvPhone)
    TextView tvPhone;
    @ViewInject(R.id.tvVerify)
    TextView tvVerify;

    private System system;

    /**
     * Each refusal re-requests the permission while this is below 2. Starting from 0, the user is
     * asked up to twice more, and after that further refusals are ignored.
     */
    private int count;//权限申请次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("设置");
        try {
            // Shows the installed package's versionName. The lookup declares a checked exception,
            // and if it is thrown the label keeps its layout text.
            tvVerify.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_setting;
    }

    @Override
    protected void initialized() {
        system = new System();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // The request asks for config key "1", and onComplete reads the value back under the same
        // key "1" to show as the phone number.
        system.getConfig("1", this);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        tvPhone.setText(JSONUtils.parseDataToMap(result).get("1"));
    }

    @Event(value = {R.id.tvFeedBack, R.id.tvAbout, R.id.tvClear, R.id.fbtnExit, R.id.fralayPhone, R.id.fralayVerify})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvFeedBack:
                startActivity(FeedbackAty.class, null);
                break;
            case R.id.tvAbout:
                startActivity(AboutAty.class, null);
                break;
            case R.id.tvClear:
                FileManager.clearCacheFiles();
                FileManager.clearMemCache();
                showToast("清理完毕！");
                break;
            case R.id.fralayPhone:
                // Dialing waits for the permission result, which continues in requestSuccess or
                // requestFailure under code 100.
                requestPermissions(100, Manifest.permission.CALL_PHONE);
                break;
            case R.id.fralayVerify:
                count = 1;
                UpdateManager.checkUpdate("https://api.shop.example/System/checkVersion", true);
                break;
            case R.id.fbtnExit:
                // Logout clears the login flag and replaces the stored user info with an empty
                // map, so a later get("m_id") finds no old id.
                Config.setLoginState(false);
                application.setUserInfo(new HashMap<String, String>());
                finish();
                break;
        }
    }

    /* 打电话操作 */
    @PermissionSuccess(requestCode = 100)
    public void requestSuccess() {
        Intent phoneintent = new Intent(Intent.ACTION_DIAL);// 直接进入拨号界面
        // The number comes from the displayed text, so it is whatever onComplete last set.
        Uri data = Uri.parse("tel:" + tvPhone.getText().toString());
        phoneintent.setData(data);
        startActivity(phoneintent);
    }

    @PermissionFail(requestCode = 100)
    public void requestFailure() {
        if (count < 2) {
            showToast("打电话，需要权限，请您允许申请");
            requestPermissions(100, Manifest.permission.CALL_PHONE);
            count++;
        }
    }
}
