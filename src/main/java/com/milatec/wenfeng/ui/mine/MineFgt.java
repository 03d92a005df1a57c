/*
 * The "mine" tab, showing the user's avatar, nickname and unread-message flag and routing to
 * account pages. Loading is a chain of requests through one onComplete, told apart by URI:
 * System/getConfig for config key "4", then Center/getInfo when logged in, then
 * SiteMessage/notRead. Each response starts the next request, and super.onComplete runs only on
 * the last response of a chain: the config response when logged out, or the unread response when
 * logged in. onResume re-runs the info step on every resume after the first and resets the header
 * when logged out. Taps on account entries send a logged-out user to LoginAty instead.
 */
package com.milatec.wenfeng.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.shapeimageview.CircularImageView;

import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.interfaces.SiteMessage;
import com.milatec.wenfeng.ui.lar.LoginAty;
import com.milatec.wenfeng.ui.loading.HtmlAty;
import com.milatec.wenfeng.ui.mine.address.AddressListAty;
import com.milatec.wenfeng.ui.mine.commision.MyCommisionAty;
import com.milatec.wenfeng.ui.mine.member.MineMemberAty;
import com.milatec.wenfeng.ui.mine.order.MyOrderAty;
import com.milatec.wenfeng.ui.mine.setting.SettingAty;
import com.milatec.wenfeng.ui.mine.track.CheckTrackAty;
import com.milatec.wenfeng.ui.mine.user.UserInfoAty;
import com.milatec.wenfeng.ui.mine.wallet.WalletAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 我的 */
@SuppressWarnings("unchecked")
public class MineFgt extends BaseFragment {

	@ViewInject(R.id.ivFlag)
	ImageView ivFlag;
	@ViewInject(R.id.ivLogined)
	ImageView ivLogined;
	@ViewInject(R.id.civHeader)
	CircularImageView civHeader;
	@ViewInject(R.id.tvNameOrLogin)
	TextView tvNameOrLogin;

	private ImageLoader imageLoader;

	private Center center;
	private com.milatec.wenfeng.interfaces.System system;
	/**
	 * Holds config value "4", used as the address of the pickup record page; null until the config
	 * response arrives.
	 */
	private String getGoodsRecordUrl;
	private SiteMessage siteMessage;

	/**
	 * Lets the first onResume skip the info request, so only later resumes refresh the user info.
	 */
	private boolean isFirst=true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = new ImageLoader();

		ImageOptions options = new ImageOptions.Builder()
				.setSize(AutoUtils.getPercentWidthSize(106), AutoUtils.getPercentWidthSize(106))
				.setFadeIn(true)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setUseMemCache(true).build();
		imageLoader.setImageOptions(options);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Example: the first resume only clears isFirst. Returning to the tab later while logged
		// in refetches the info and, through the chain, the unread count.
		if (!isFirst&&Config.isLogin()){
			showProgressDialog();
			center.getInfo(application.getUserInfo().get("m_id"), this);

		}else {
			isFirst=false;
		}
		// Clears any user details left from an earlier login each time the tab resumes while
		// logged out.
		if (!Config.isLogin()){
			tvNameOrLogin.setText("登陆 | 注册");
			ivLogined.setVisibility(View.GONE);
			civHeader.setImageResource(R.drawable.icon_head);
			ivFlag.setVisibility(View.GONE);
		}else {
			ivLogined.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_mine;
	}

	@Override
	protected void initialized() {
		center = new Center();
		system = new com.milatec.wenfeng.interfaces.System();
		siteMessage=new SiteMessage();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		system.getConfig("4", this);
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		if (params.getUri().contains("Center/getInfo")) {
			Log.e("aa","Center/getInfo = "+result);

			Map<String, String> map = JSONUtils.parseDataToMap(result);
			// The fresh map replaces the application's user info, so later reads of m_id here and
			// in other pages use it.
			application.setUserInfo(map);// 用户信息保存在application中

			imageLoader.disPlay(civHeader, map.get("head"));
			tvNameOrLogin.setText(map.get("nickname"));

			// The unread check runs after the info is saved and keeps the chain going;
			// super.onComplete is left to its response.
			siteMessage.notRead(application.getUserInfo().get("m_id"),this);
			Log.e("aaa","application.getUserInfo().get(\"m_id\") = "+application.getUserInfo().get("m_id"));
		} else if (params.getUri().contains("System/getConfig")) {
			Log.e("aa","System/getConfig = "+result);

			Map<String, String> map = JSONUtils.parseDataToMap(result);
			getGoodsRecordUrl = map.get("4");
			if (Config.isLogin()) {
				// Uses the m_id already in the application's user info; the response then
				// overwrites that info.
				center.getInfo(application.getUserInfo().get("m_id"), this);
			}else {
				ivFlag.setVisibility(View.GONE);
				super.onComplete(params, result);
			}

		} else if (params.getUri().contains("SiteMessage/notRead")) {
			Log.e("aa","SiteMessage/notRead = "+result);

			Map<String, String> map = JSONUtils.parseDataToMap(result);
			// Any value other than "0" shows the unread flag.
			ivFlag.setVisibility(map.get("not_read").equals("0") ? View.GONE : View.VISIBLE);
			super.onComplete(params, result);
		}
	}

	@Event(R.id.ivSetting)
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.ivSetting:
			startActivity(SettingAty.class, null);
			break;
		default:
			break;
		}
	}

	@Event({ R.id.ivMessage, R.id.linlayUser, R.id.tvMyOrder, R.id.drawableTopCenterTextView1, R.id.drawableTopCenterTextView2, R.id.drawableTopCenterTextView3, R.id.drawableTopCenterTextView4, R.id.drawableTopCenterTextView5, R.id.drawableTopCenterTextView6, R.id.drawableTopCenterTextView7, R.id.drawableTopCenterTextView8, R.id.drawableTopCenterTextView9, R.id.drawableTopCenterTextView10,R.id.drawableTopCenterTextView11,R.id.drawableTopCenterTextView12 })
	private void onViewClicked(View view) {
		// Every listed entry, including the message icon, opens the login page while logged out.
		if (!Config.isLogin()){
			startActivity(LoginAty.class, null);
		}else {
			switch (view.getId()) {
				case R.id.ivMessage: //消息
					startActivity(MessageAty.class,null);
					break;
				case R.id.linlayUser:// 用户资料
					if (Config.isLogin()) {
						startActivity(UserInfoAty.class, null);
					}
					break;

				case R.id.tvMyOrder:// 我的订单
					Bundle allOrderBundle = new Bundle();
					// The index selects the starting order tab: 0 for all, and 1 to 5 for the
					// states labelled in the case comments.
					allOrderBundle.putInt("index", 0);
					startActivity(MyOrderAty.class, allOrderBundle);
					break;

				case R.id.drawableTopCenterTextView1:// 待付款
					Bundle to_pay = new Bundle();
					to_pay.putInt("index", 1);
					startActivity(MyOrderAty.class, to_pay);
					break;

				case R.id.drawableTopCenterTextView2:// 待发货
					Bundle to_deliver = new Bundle();
					to_deliver.putInt("index", 2);
					startActivity(MyOrderAty.class, to_deliver);
					break;

				case R.id.drawableTopCenterTextView3:// 待收货
					Bundle to_receive = new Bundle();
					to_receive.putInt("index", 3);
					startActivity(MyOrderAty.class, to_receive);
					break;

				case R.id.drawableTopCenterTextView4:// 待评价
					Bundle to_appraise = new Bundle();
					to_appraise.putInt("index", 4);
					startActivity(MyOrderAty.class, to_appraise);
					break;

				case R.id.drawableTopCenterTextView5:// 退款/售后
					Bundle refund = new Bundle();
					refund.putInt("index", 5);
					startActivity(MyOrderAty.class, refund);
					break;

				case R.id.drawableTopCenterTextView6:// 物流查询
					startActivity(CheckTrackAty.class, null);
					break;
				case R.id.drawableTopCenterTextView7://我的钱包
					startActivity(WalletAty.class,null);
					break;
				case R.id.drawableTopCenterTextView8:// 提货记录
					// HtmlAty gets no "flag" extra here, so it takes neither the "info" nor the
					// "advert" path; the address is null if the config response has not arrived.
					Intent getGoodsRecord = new Intent(getActivity(), HtmlAty.class);
					getGoodsRecord.putExtra("url", getGoodsRecordUrl);
					getGoodsRecord.putExtra("title", "提货记录");
					startActivity(getGoodsRecord);
					break;

				case R.id.drawableTopCenterTextView9:// 地址管理
					startActivity(AddressListAty.class, null);
					break;
				case R.id.drawableTopCenterTextView10:// 我要推广
					startActivity(ExpandAty.class,null);
					break;
				case R.id.drawableTopCenterTextView11://我的会员
					startActivity(MineMemberAty.class,null);
					break;
				case R.id.drawableTopCenterTextView12://我的佣金
					startActivity(MyCommisionAty.class,null);
					break;
				default:
					break;
			}
		}
	}

}
