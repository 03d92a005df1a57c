/*
 * Shows a full-screen startup advert fetched from the server, then moves on to the guide or main
 * page. onCreate hides the bars and sends the request. onComplete then shows the image, keeps the
 * advert's target rule and parameter, and starts a 3.5 second countdown. The countdown's expiry
 * and the skip label both go through startNextPage, while tapping the image cancels the countdown
 * and follows the advert's rule instead. The timer is created in initialized and must exist before
 * any of these paths run.
 */
package com.milatec.wenfeng.ui.loading;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.PreferencesUtils;

import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.web.ApiTool;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.config.Constants;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.MainAty;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 启动页：广告 */
@SuppressWarnings("unchecked")
public class AdvertAty extends BaseAty {
	@ViewInject(R.id.advert_image)
	private ImageView imageView;
	@ViewInject(R.id.advert_skip)
	private TextView textView;

	/**
	 * Filled from the advert response and passed to Constants.skipRule when the image is tapped;
	 * null until that response arrives.
	 */
	private String param, target_rule;
	private final long MILLIS_IN_FUTURE = 3500;
	private final long COUNT_DOWN_INTERVAL = 1000;
	private Timer timer;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mActionBar.hide();
		
		showAdvert();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onFinish cannot open another page after this one is gone.
		timer.cancel();
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_advert;
	}

	@Override
	protected void initialized() {
		imageLoader = new ImageLoader();
		timer = new Timer();
	}

	@Override
	protected void requestData() {

	}

	@Event({ R.id.advert_image, R.id.advert_skip })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.advert_image:
			timer.cancel();
			// The countdown is cancelled first so it cannot also call startNextPage while the
			// advert target opens.
			Constants.skipRule(this, target_rule, param, true);
			finish();
			break;

		case R.id.advert_skip:
			startNextPage();
			break;

		default:
			break;
		}
	}

	/** 广告数据返回 */
	@Override
	public void onComplete(RequestParams params, String result) {
		Map<String, String> map = JSONUtils.parseDataToMap(result);
		imageLoader.disPlay(imageView, map.get("abs_url"));
		param = map.get("param");
		target_rule = map.get("target_rule");
		// The countdown starts only after the advert data has arrived, not when the page opens.
		timer.start(); // 开启倒计时
		super.onComplete(params, result);
	}

	/** 展示广告 */
	private void showAdvert() {
		RequestParams params = new RequestParams("http://api.example/System/getStartUpAd");
		new ApiTool().getApi(params, this);
	}
	
	private void startNextPage() {
		// Cancelling here means a skip tap and the timer's own finish cannot both open the next
		// page.
		timer.cancel();
		// AppConfig.IS_FIRST defaults to true, so the guide page shows until that preference is stored as
		// false.
		if (PreferencesUtils.getBoolean(this, AppConfig.IS_FIRST, true)) {
			startActivity(GuideAty.class, null);
		} else {
			startActivity(MainAty.class,null);
		}
		finish();
	}

	/** 定时器 */
	private class Timer extends CountDownTimer {

		public Timer() {
			super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time to whole seconds, e.g. 2400 ms shows
			// "跳过 2".
			textView.setText("跳过 " + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {
			startNextPage();
		}

	}
}
