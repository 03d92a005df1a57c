/*
 * Shows the logistics timeline for one tracking number and, when the server allows it, a bottom
 * bar to call and urge delivery. The number arrives as the "logistics_number" extra read in
 * initialized. requestData and pull-to-refresh both send the same getLogistics request with the
 * stored "m_id". onComplete then fills the shared list, toggles the bar and stops the refresh
 * spinner. A failed lookup shows a toast and closes the screen.
 */
package com.milatec.wenfeng.ui.mine.track;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import cn.zero.android.common.permission.PermissionSuccess;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.OrderInfo;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 查询结果
 */
public class TrackDetailsAty extends BaseAty implements OnRefreshListener{

    @ViewInject(R.id.swipeToLoadRecyclerViewTrack)
    SwipeToLoadRecyclerView swipeToLoadRecyclerViewTrack;
    @ViewInject(R.id.fralayBottom)
    FrameLayout fralayBottom;

    private TrackDetailsAdt trackDetailsAdt;
    /**
     * Shared with the adapter built in onCreate, so it must be changed in place. Assigning a new
     * list would leave the adapter showing the old one.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private OrderInfo orderInfo;
    private String logistics_number;//物流单号
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("查询结果");
        trackDetailsAdt = new TrackDetailsAdt(list);
        swipeToLoadRecyclerViewTrack.setOnRefreshListener(this);
        swipeToLoadRecyclerViewTrack.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerViewTrack.setAdapter(trackDetailsAdt);
        swipeToLoadRecyclerViewTrack.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_track_details;
    }

    @Override
    protected void initialized() {
        orderInfo = new OrderInfo();
        logistics_number = getIntent().getStringExtra("logistics_number");
    }

    @Override
    protected void requestData() {
        showProgressContent();
        orderInfo.getLogistics(application.getUserInfo().get("m_id"), logistics_number, this);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        Map<String, String> data = JSONUtils.parseDataToMap(result);
        // The parsed result holds an "info" object with the contact number and urge flag, and a
        // "list" array of events.
        Map<String, String> info = JSONUtils.parseKeyAndValueToMap(data.get("info"));
        mobile = info.get("mobile");// 电话号码
        // The urge bar is shown only when "can_urge" is exactly "1"; any other value hides it.
        fralayBottom.setVisibility(info.get("can_urge").equals("1") ? View.VISIBLE : View.GONE);

        // Clearing before adding makes a refresh replace the events instead of appending
        // duplicates.
        list.clear();
        list.addAll(JSONUtils.parseKeyAndValueToMapList(data.get("list")));
        trackDetailsAdt.notifyDataSetChanged();
        // Stops the pull-to-refresh spinner; the first load passes through here too.
        swipeToLoadRecyclerViewTrack.stopRefreshing();
        super.onComplete(params, result);
    }

    @Override
    public void onError(Map<String, String> error) {
        // Any request error is reported as a missing tracking number before the screen closes.
        super.onError(error);
        showToast("没有该物流单");
        finish();
        removeProgressContent();
        removeProgressDialog();
    }

    @Event(R.id.fbtnUrge)
    private void onViewClicked(View view) {
        requestPermissions(100, Manifest.permission.CALL_PHONE);
    }

    /* 打电话操作 */
    @PermissionSuccess(requestCode = 100)
    public void requestSuccess() {
        Intent phoneintent = new Intent(Intent.ACTION_DIAL);// 直接进入拨号界面
        // Dials the "mobile" value from the last response, not a number the user typed.
        Uri data = Uri.parse("tel:" + mobile);
        phoneintent.setData(data);
        startActivity(phoneintent);
    }

    @Override
    public void onRefresh() {
        // Refresh repeats the request without showing the progress view and relies on onComplete
        // to stop the spinner.
        orderInfo.getLogistics(application.getUserInfo().get("m_id"), logistics_number, this);
    }
}
