/*
 * Shows the user's avatar, nickname, pay-password state and phone from the application's cached
 * user map, and opens an editor screen for each. onCreate builds the image loader and fills the
 * views once from the cache. After a return from a child screen, onRestart asks Center.getInfo for
 * fresh data, and onComplete replaces the cache and redraws. Tapping the avatar asks for storage
 * permission, then opens the image picker and uploads the first chosen file with
 * Center.modifyHead, whose reply stores the new head and redraws.
 */
package com.milatec.wenfeng.ui.mine.user;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.permission.PermissionSuccess;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.shapeimageview.CircularImageView;

import com.milatec.frame.image.ImageLoader;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.config.Constants;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description：个人信息
 */
public class UserInfoAty extends BaseAty {

    private Center center;
    /**
     * This is a snapshot of the application's user map, reassigned after getInfo replaces the
     * cache.
     */
    private Map<String, String> user;

    @ViewInject(R.id.civHeader)
    CircularImageView civHeader;
    @ViewInject(R.id.tvNickname)
    TextView tvNickname;
    @ViewInject(R.id.tvPayPWD)
    TextView tvPayPWD;
    @ViewInject(R.id.tvPhone)
    TextView tvPhone;

    /**
     * This mirrors is_pay_pass == "1" from the last initData and decides which pay-password type
     * the next click sends.
     */
    private boolean isSetPayPWD = false;
    /**
     * It starts true so the first return refreshes; requestSuccess clears it and onRestart sets it
     * back.
     */
    private boolean isRefresh = true;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("个人信息");
        imageLoader = new ImageLoader();
        // The same placeholder drawable is shown while loading and when loading fails. Images are
        // center-cropped and kept in the memory cache.
        final ImageOptions options = new ImageOptions.Builder()
                .setSize(AutoUtils.getPercentWidthSize(100), AutoUtils.getPercentWidthSize(100))
                .setLoadingDrawableId(R.drawable.ic_default_230_230)
                .setFailureDrawableId(R.drawable.ic_default_230_230)
                .setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(true).build();
        imageLoader.setImageOptions(options);
        user = application.getUserInfo();
        // user must be set before initData, which reads it.
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the user on each return from a child screen, so nickname, phone and pay password
        // changes show up. This is skipped once on the return from the image picker, since the
        // pick's result sends modifyHead.
        if (isRefresh) {
            showProgressDialog();
            center.getInfo(
                    application.getUserInfo().get("m_id"),
                    this
            );
        } else {
            isRefresh = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, meaning any result other than RESULT_OK, are ignored.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_SELECT_IMAGE:
                    ArrayList<String> list =getSelectImagePath(data);
                    // Only the first selected path is uploaded. An empty selection sends nothing.
                    if (!ListUtils.isEmpty(list)){
                        showProgressDialog();
                        center.modifyHead(
                                user.get("m_id"),
                                new File(list.get(0)),
                                this
                        );
                    }
                    break;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_user_info;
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
        if (params.getUri().contains("Center/modifyHead")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            // The new head value comes from the reply's data section, while the toast uses its
            // message.
            application.setUserInfoItem("head", JSONUtils.parseDataToMap(result).get("head"));
            initData();
        }
        if (params.getUri().contains("Center/getInfo")) {
            Log.e("aa","Center/getInfo = "+result);
            // The whole cached map is replaced by the reply's data, and user is re-read so
            // initData shows the new values.
            application.setUserInfo(JSONUtils.parseDataToMap(result));
            user = application.getUserInfo();
            initData();
        }
    }

    private void initData() {
        // initData needs user to contain is_pay_pass, since equals is called on it. With "1" the
        // label reads 已设置; any other value shows 未设置.
        Log.e("aaa","user = "+user.toString());
        imageLoader.disPlay(civHeader, user.get("head"));
        tvNickname.setText(user.get("nickname"));
        tvPayPWD.setText(user.get("is_pay_pass").equals("1") ? "已设置" : "未设置");
        tvPhone.setText(user.get("account_format"));
        isSetPayPWD = user.get("is_pay_pass").equals("1");
    }

    @Event(value = {R.id.civHeader, R.id.tvNicknameClick, R.id.tvChangeLoginPWD, R.id.tvPayPWDClick, R.id.tvPhoneClick})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.civHeader:
                // The request code must match the requestCode on requestSuccess, or the image picker never
                // opens.
                requestPermissions(Constants.PERMISSIONS_WRITE_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.tvNicknameClick:
                // The nickname and login password editors take no extras; the refresh in onRestart
                // picks up their changes.
                startActivity(ChangeNicknameAty.class, null);
                break;
            case R.id.tvChangeLoginPWD:
                startActivity(ChangeLoginPWDAty.class, null);
                break;
            case R.id.tvPayPWDClick:
                Bundle payBundle = new Bundle();
                // If is_pay_pass is "1", this sends PAY_PASSWORD_CHANGE; otherwise it sends
                // PAY_PASSWORD_SET. Either way the user first passes SMS verification in
                // ChangePhoneAty before reaching SetPayPWDAty.
                payBundle.putInt("type", isSetPayPWD ? AppConfig.PAY_PASSWORD_CHANGE : AppConfig.PAY_PASSWORD_SET);
                startActivity(ChangePhoneAty.class, payBundle);
                break;
            case R.id.tvPhoneClick:
                Bundle phoneBundle = new Bundle();
                // This starts the first phone-change screen; isSecond is absent, so it defaults to
                // false there.
                phoneBundle.putInt("type", AppConfig.CHANGE_PHONE);
                startActivity(ChangePhoneAty.class, phoneBundle);
                break;
            default:
                break;
        }
    }

    @PermissionSuccess(requestCode = Constants.PERMISSIONS_WRITE_EXTERNAL_STORAGE)
    public void requestSuccess(){
        // Android runs onRestart before onActivityResult, so the skip is set before the picker opens.
        isRefresh = false;
        startSelectSignImageAty();
    }

}
