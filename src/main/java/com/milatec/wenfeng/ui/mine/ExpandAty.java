/*
 * Promotion page that shows the member's code as text and as a QR image, above rule text from the
 * server. onCreate asks for storage and camera permissions, and the code and QR image are filled
 * in only in the success callback. requestData separately fetches the "ext_rule" article, and
 * onComplete loads its HTML into the web view. Tapping the small QR image opens an enlarged
 * overlay of the same bitmap, and tapping the overlay hides it.
 */
package com.milatec.wenfeng.ui.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.permission.PermissionSuccess;
import cn.zero.android.common.util.JSONUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.Constants;
import com.milatec.wenfeng.interfaces.Article;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.zxing.encoding.EncodingUtils;
import com.zero.autolayout.utils.AutoUtils;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 推广 */
@SuppressWarnings("unchecked")
public class ExpandAty extends BaseAty {

	@ViewInject(R.id.ivExpand)
	ImageView ivExpand;
	@ViewInject(R.id.tvExpand)
	TextView tvExpand;
	@ViewInject(R.id.webView)
	WebView webView;

	@ViewInject(R.id.ivExpandTopView)
	ImageView ivExpandTopView;
	@ViewInject(R.id.fralayTopView)
	FrameLayout fralayTopView;

	/**
	 * One QR bitmap is shared by the small image and the enlarged overlay.
	 */
	private Bitmap bitmap;

	private Article article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionTitle.setText("我要推广");
		// The request code must match @PermissionSuccess below. The member number and QR code
		// appear only after these permissions are granted.
		requestPermissions(Constants.PERMISSIONS_WRITE_EXTERNAL_STORAGE, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA"});


	}

	@Override

	protected int getLayoutResId() {
		return R.layout.aty_expand;
	}

	@Override
	protected void initialized() {
		article=new Article();

	}

	@Override
	protected void requestData() {
		showProgressContent();
		article.artInfo("","ext_rule",this);

	}

	@Override
	public void onComplete(RequestParams params,String result) {
		super.onComplete(params,result);
		Map<String,String> map=JSONUtils.parseDataToMap(result);
		// The content field is markup rendered with an empty base URL, not an address to fetch.
		webView.loadDataWithBaseURL("",map.get("content"), "text/html", "UTF-8",null);
	}

	@Event({R.id.ivExpand, R.id.fralayTopView})
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivExpand:
				fralayTopView.setVisibility(View.VISIBLE);
				break;

			case R.id.fralayTopView:
				fralayTopView.setVisibility(View.GONE);
				break;
		}
	}

	/** 生成二维码 */
	private void generateQr(String url) {
		// The 450 units are scaled by AutoUtils to the current screen's width and height, so the
		// code's pixel size varies with the device.
		bitmap = EncodingUtils.createQRCode(url, AutoUtils.getPercentWidthSize(450), AutoUtils.getPercentHeightSize(450), null);
		ivExpand.setImageBitmap(bitmap);
		ivExpandTopView.setImageBitmap(bitmap);
	}

	@PermissionSuccess(requestCode = Constants.PERMISSIONS_WRITE_EXTERNAL_STORAGE)
	public void requestSuccess(){
		// Reads member_sn from the user info held by the application, so that info must already be
		// loaded when permission is granted.
		tvExpand.setText("【" + application.getUserInfo().get("member_sn") + "】");
		generateQr(application.getUserInfo().get("member_sn"));
	}
}
