/*
 * Builds one review block per ordered item from the "goods_list" extra and collects a star rating,
 * text and optional photos for each item. All reviews are sent in one comment request. goodsList
 * must already be filled by initialized() when onCreate inflates the blocks. holders, pics and
 * goodsList are all indexed by item position. Tapping add-picture records picIndex and opens the
 * image picker, and onActivityResult adds the chosen paths and thumbnails to that item. On submit
 * every text is checked, a JSON array is built and the request is sent; its reply shows the server
 * message and closes the screen.
 */
package com.milatec.wenfeng.ui.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.frame.image.ImageLoader;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.OrderInfo;
import com.milatec.wenfeng.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 评价晒单：extra "order_id" 与 "goods_list"（订单商品 JSON）。每件商品一个星级、一段文字和可选的图片。
 */
public class EvaluateAty extends BaseAty {

	@ViewInject(R.id.linlayGoods)	LinearLayout linlayGoods;

	private OrderInfo orderInfo;
	private String order_id;
	private List<Map<String, String>> goodsList;
	/**
	 * One holder per item, in goodsList order, so submit can read each item's rating and text by
	 * index.
	 */
	private List<Holder> holders = new ArrayList<Holder>();
	/** 每件商品所选图片的路径，与 goodsList 同序 */
	private List<ArrayList<String>> pics = new ArrayList<ArrayList<String>>();
	/** 正在选图的商品位置 */
	private int picIndex;
	private ImageLoader imageLoader = new ImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionTitle.setText("评价晒单");
		// Square 120-unit thumbnails, centre-cropped, with a default picture while loading or on
		// failure. The options apply to the cover images and to the picked photos.
		imageLoader.setImageOptions(new ImageOptions.Builder()
				.setSize(AutoUtils.getPercentWidthSize(120), AutoUtils.getPercentWidthSize(120))
				.setLoadingDrawableId(R.drawable.ic_default_230_230)
				.setFailureDrawableId(R.drawable.ic_default_230_230)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP).build());

		for (int i = 0; i < goodsList.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.listitem_evaluate, linlayGoods, false);
			Holder holder = new Holder();
			x.view().inject(holder, view);
			AutoUtils.autoSize(view);
			imageLoader.disPlay(holder.ivCover, goodsList.get(i).get("cover"));
			holder.tvGoodsName.setText(goodsList.get(i).get("goods_name"));
			// The tag holds the item index, and the listener copies it into picIndex before
			// opening the picker.
			holder.tvAddPic.setTag(i);
			holder.tvAddPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// picIndex is a single field, so the picker result is given to the item tapped
					// last.
					picIndex = (int) v.getTag();
					startSelectSignImageAty();
				}
			});
			linlayGoods.addView(view);
			holders.add(holder);
			// One empty path list per item keeps pics the same length as goodsList, even for items
			// without photos.
			pics.add(new ArrayList<String>());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with this request code is handled; cancelled picks add nothing.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_IMAGE) {
			for (String path : getSelectImagePath(data)) {
				// Paths are appended, so repeated picks for the same item add up.
				pics.get(picIndex).add(path);
				ImageView imageView = new ImageView(this);
				int size = AutoUtils.getPercentWidthSize(120);
				// The same 120-unit size as the image options, with a 10-unit gap to the right of
				// each thumbnail.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.rightMargin = AutoUtils.getPercentWidthSize(10);
				holders.get(picIndex).linlayPics.addView(imageView, lp);
				imageLoader.disPlay(imageView, path);
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_evaluate;
	}

	@Override
	protected void initialized() {
		orderInfo = new OrderInfo();
		order_id = getIntent().getStringExtra("order_id");
		goodsList = JSONUtils.parseKeyAndValueToMapList(getIntent().getStringExtra("goods_list"));
	}

	@Override
	protected void requestData() {
	}

	@Event(R.id.tvSubmit)
	private void onViewClicked(View view) throws JSONException {
		JSONArray data = new JSONArray();
		List<String> ids = new ArrayList<String>();
		// Becomes "1" if any item has at least one photo, and stays "0" otherwise.
		String is_pic = "0";
		for (int i = 0; i < goodsList.size(); i++) {
			String content = holders.get(i).etxtContent.getText().toString().trim();
			// The first empty review stops the whole submit, and nothing is sent.
			if (StringUtils.isEmpty(content)) {
				showToast("请输入评价内容");
				return;
			}
			String goods_id = goodsList.get(i).get("goods_id");
			data.put(new JSONObject().put("goods_id", goods_id)
					.put("star", String.valueOf(Math.max(1, (int) holders.get(i).ratingBar.getRating())))
					.put("content", content));
			ids.add(goods_id);
			if (!pics.get(i).isEmpty())
				is_pic = "1";
		}
		showProgressDialog();
		// data is a JSON array string such as [{"goods_id":"12","star":"4","content":"..."}]. pics
		// and ids are in the same item order.
		orderInfo.comment(application.getUserInfo().get("m_id"), order_id, data.toString(), pics, ids, is_pic, this);
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		// The superclass runs before this screen's handling here, unlike the other screens.
		super.onComplete(params, result);
		if (params.getUri().contains("OrderInfo/comment")) {
			showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
			// Closes after any comment reply, once its message is shown.
			finish();
		}
	}

	class Holder {
		@ViewInject(R.id.ivCover)	ImageView ivCover;
		@ViewInject(R.id.tvGoodsName)	TextView tvGoodsName;
		@ViewInject(R.id.ratingBar)	RatingBar ratingBar;
		@ViewInject(R.id.etxtContent)	EditText etxtContent;
		@ViewInject(R.id.linlayPics)	LinearLayout linlayPics;
		@ViewInject(R.id.tvAddPic)	TextView tvAddPic;
	}
}
