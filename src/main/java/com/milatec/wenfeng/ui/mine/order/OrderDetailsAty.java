/*
 * Loads one order's details, using the order_id from the intent, and fills the screen. It then
 * shows the bottom buttons that fit the order's status. Clicks on those buttons map the cached
 * status to an action: cancel, refund request, pay, sign for, evaluate or cancel refund. Each
 * action response stores the server message and reloads the detail, and the message is toasted
 * after the reload. The detail also reloads in onRestart, so returning from the payment, refund or
 * evaluation screens shows the current state.
 */
package com.milatec.wenfeng.ui.mine.order;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.FButton;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.interfaces.OrderInfo;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.cart.CommodityAdapter;
import com.milatec.wenfeng.ui.mine.track.TrackDetailsAty;
import com.milatec.wenfeng.ui.pay.PayAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OrderDetailsAty extends BaseAty {

	@ViewInject(R.id.tvOrderStatus)	TextView tvOrderStatus;
	
	@ViewInject(R.id.tvTrackNumber)	TextView tvTrackNumber;
	
	@ViewInject(R.id.tvNameAndPhone)TextView tvNameAndPhone;
	@ViewInject(R.id.tvAddressDetail)	TextView tvAddressDetail;
	
	@ViewInject(R.id.linlvGoods) LinearListView linlvGoods;
	@ViewInject(R.id.tvOrderNumber)	TextView tvOrderNumber;
	@ViewInject(R.id.tvTotalPrice)	TextView tvTotalPrice;
	@ViewInject(R.id.tvCoupon)	TextView tvCoupon;
	@ViewInject(R.id.tvTips)	TextView tvTips;
	@ViewInject(R.id.tvDate)	TextView tvDate;
	
	@ViewInject(R.id.tvRealPrice)	TextView tvRealPrice;
	@ViewInject(R.id.tvRefundPrice)	TextView tvRefundPrice;
	
	@ViewInject(R.id.linlayBottom)	LinearLayout linlayBottom;
	@ViewInject(R.id.tvLeftButton)	TextView tvLeft;
	@ViewInject(R.id.fbtnRightButton)	FButton fbtnRight;
	
	private OrderInfo orderInfo;
	private CommodityAdapter commodityAdapter;
	private String m_id,order_id,message;
	/**
	 * These fields are cached from the last detail response; the click handlers read them instead
	 * of querying again.
	 */
	private String goods_list,logistics_number,pay_amounts,is_comm,o_status;
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionTitle.setText("订单详情");
		
		// The adapter keeps a reference to list, which is refilled in place on each load and never
		// replaced.
		commodityAdapter = new CommodityAdapter(list);
		linlvGoods.setAdapter(commodityAdapter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		showProgressDialog();
		// Uses a modal dialog rather than the full-screen progress of requestData, so the existing
		// details stay visible while reloading.
		orderInfo.orderDetail(m_id, order_id, OrderDetailsAty.this);
		
	}

	@Override
	protected int getLayoutResId() {
		
		return R.layout.aty_order_details;
	}

	@Override
	protected void initialized() {
		orderInfo = new OrderInfo();
		order_id = getIntent().getStringExtra("order_id");		
		m_id = application.getUserInfo().get("m_id");
	}

	@Override
	protected void requestData() {
		showProgressContent();
		orderInfo.orderDetail(m_id, order_id, OrderDetailsAty.this);
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		if (params.getUri().contains("OrderInfo/orderDetail")) {

			Log.e("aa", "OrderInfo/orderDetail = " + result);

			Map<String, String> data = JSONUtils.parseDataToMap(result);
			logistics_number = data.get("logistics_number");
			o_status = data.get("status");
			// goods_list is kept as the raw string because it is passed unchanged to EvaluateAty,
			// as well as parsed below into rows for the goods list.
			goods_list = data.get("goods_list");	pay_amounts = data.get("pay_amounts");
			is_comm = data.get("is_comm");

			// Clearing before adding keeps a reload from duplicating the goods rows.
			list.clear();
			list.addAll(JSONUtils.parseKeyAndValueToMapList(goods_list));
			commodityAdapter.notifyDataSetChanged();
			// The text is only written for a non-empty number. Below, after setButtonTypeAndText,
			// an empty number hides the row even when status 3 or 4 made it visible. Keep that order.
			if (!StringUtils.isEmpty(logistics_number)) 
				tvTrackNumber.setText("物流单号：" + logistics_number);
			tvOrderNumber.setText("订单编号：" + data.get("order_sn"));
			tvTotalPrice.setText("¥"+data.get("goods_amounts"));
			tvCoupon.setText("-¥"+data.get("coupon_amounts"));	
			tvTips.setText(StringUtils.isEmpty(data.get("remark")) ? "无" : data.get("remark"));	
			tvDate.setText("下单时间：" + data.get("create_time"));
			// Html.fromHtml renders the value inside the font tag in red; the same pattern is used
			// for the paid and refund amounts.
			tvOrderStatus.setText(Html.fromHtml("订单状态：<font color='#e50113'>" + data.get("status_name") + "</font>"));	
			tvRealPrice.setText(Html.fromHtml("实付款：<font color='#e50113'>¥" + data.get("pay_amounts") + "</font>"));	
			tvRefundPrice.setText(Html.fromHtml("退款金额：<font color='#e50113'>¥" + data.get("refund_amounts") + "</font>"));	


			tvNameAndPhone.setText("收货人：" + data.get("consignee") + "\t\t\t\t\t\t" + data.get("mobile"));
			tvAddressDetail.setText("收货地址：" + data.get("address"));
			
			// Button and row visibility depend on the status and is_comm just cached, so this must
			// run after those fields are set.
			setButtonTypeAndText(o_status, is_comm);
			if (StringUtils.isEmpty(logistics_number)) tvTrackNumber.setVisibility(View.GONE);

			super.onComplete(params, result);
			if (!StringUtils.isEmpty(message)) {
				showToast(message);
				message = "";
			}
			
		} else if (params.getUri().contains("OrderInfo/cancelOrder")) {
			// Action responses reread m_id from the user info rather than from the field, then
			// reload the detail so buttons and status reflect the change.
			message = JSONUtils.parseKeyAndValueToMap(result).get("message");
			orderInfo.orderDetail(   application.getUserInfo().get("m_id"), order_id, OrderDetailsAty.this);
			
		}   else if (params.getUri().contains("OrderInfo/cancelRefund")) {
			message = JSONUtils.parseKeyAndValueToMap(result).get("message");
			orderInfo.orderDetail(   application.getUserInfo().get("m_id"), order_id, OrderDetailsAty.this);
			
		} else if (params.getUri().contains("OrderInfo/signFor")) {
			message = JSONUtils.parseKeyAndValueToMap(result).get("message");
			orderInfo.orderDetail(    application.getUserInfo().get("m_id"), order_id, OrderDetailsAty.this);
			
		} 
	}
	
	/**
	 * The annotation binds this single handler to the tracking row and both bottom buttons.
	 */
	@Event(value = { R.id.tvTrackNumber,R.id.tvLeftButton, R.id.fbtnRightButton })
	private void onViewClicked(View view) {
		switch (view.getId()) {
		
		case R.id.tvTrackNumber:
			Bundle bundle = new Bundle();
			bundle.putString("logistics_number", logistics_number);
			startActivity(TrackDetailsAty.class, bundle);
			break;
		
		case R.id.tvLeftButton:
			// Two-step dispatch: the status string is first mapped to a type, then the type picks
			// the action. Statuses with no left action, such as 4, 8 or 10, leave type at -1, so
			// the click does nothing.
			int type = -1;
			switch(o_status){
			case "1":// 待支付
				type = 0;
				break;
			case "2":// 待发货
				type = 1;
				break;
			case "3":// 待收货
				type = 2;
				break;
			case "7":// 退款中
				type = 3;
				break;
			default:
			}
			
			switch(type){
			case 0://取消订单
				showProgressDialog();
				orderInfo.cancelOrder(m_id, order_id, OrderDetailsAty.this);
				break;
			case 1: //申请退款
				bundle = new Bundle();
				bundle.putString("order_id", order_id);
				startActivity(RefundReasonAty.class, bundle);
				break;
			case 2: //申请退款
				bundle = new Bundle();
				bundle.putString("order_id", order_id);
				startActivity(RefundReasonAty.class, bundle);
				break;
			case 3: // 取消退款
				showProgressDialog();
				orderInfo.cancelRefund(  m_id , order_id, this);
				break;
			}
			break;
		case R.id.fbtnRightButton:
			// Status 2 and 8 deliberately leave type at -1, matching setButtonTypeAndText, which
			// hides the right button for them.
			type = -1;
			switch(o_status){
			case "1":// 待支付
				type = 0;
				break;
			case "2":// 待发货
				break;
			case "3":// 待收货
				type = 1;
				break;
			case "4":// 已收货
				type = 2;
				break;
			case "7":// 退款中
				type = 3;
				break;
			case "8":// 已退款
				break;
			default:
			}
			switch(type){
			case 0: // 去支付
				bundle = new Bundle();
				bundle.putString("order_id", order_id);
				bundle.putInt("type", AppConfig.PAY_ORDER);
				bundle.putString("payTotal", pay_amounts);
				startActivity(PayAty.class, bundle);
				break;
				
			case 1: // 确认收货

				showProgressDialog();
				orderInfo.signFor(  m_id , order_id, this);
				
				break;
				
			case 2: // 去评价:已经评价，就不显示 
				// Opens evaluation only when is_comm is "0", the same condition under which
				// setButtonTypeAndText shows this button.
				if(is_comm.equals("0")){
					bundle = new Bundle();
					bundle.putString("order_id", order_id);
					bundle.putString("goods_list",goods_list);
					startActivity(EvaluateAty.class, bundle);
				}
									
				break;	
			// Status 7 sends signFor, matching the confirm-receipt label set for that status.
			case 3: // 确认收货

				showProgressDialog();
				orderInfo.signFor(  m_id , order_id, this);
				
				break;
			default:
			}
			break;
		}
	}


	/**
	 * Sets the visibility and labels of the buttons and the tracking row for each known status. A
	 * status not listed here, such as "5", leaves the views as they were from the layout or the
	 * previous load.
	 */
	private void setButtonTypeAndText(String o_status, String is_comm) {
		switch(o_status){
		case "1":// 待支付
			//去付款，取消订单
			tvLeft.setVisibility(View.VISIBLE);	
			fbtnRight.setVisibility(View.VISIBLE);	
			tvTrackNumber.setVisibility(View.GONE);
			
			tvLeft.setText("取消订单");
			fbtnRight.setText("去付款");
			break;
		case "2":// 待发货
			// 申请退款
			tvLeft.setVisibility(View.VISIBLE);	
			fbtnRight.setVisibility(View.GONE);	
			tvTrackNumber.setVisibility(View.GONE);
			
			tvLeft.setText("申请退款");
			break;
		case "3":// 待收货
			//申请退款，确认收货
			tvLeft.setVisibility(View.VISIBLE);	
			fbtnRight.setVisibility(View.VISIBLE);
			tvTrackNumber.setVisibility(View.VISIBLE);
			
			tvLeft.setText("申请退款");
			fbtnRight.setText("确认收货");
			break;
		case "4":// 已收货
			//去评价
			tvLeft.setVisibility(View.GONE);	
			if(is_comm.equals("0")){
				fbtnRight.setVisibility(View.VISIBLE);	
				fbtnRight.setText("去评价");
			}else{
				fbtnRight.setVisibility(View.GONE);	
			}
			
			tvTrackNumber.setVisibility(View.VISIBLE);
			break;
		case "7":// 退款中
			//取消退款，确认收货
			tvLeft.setVisibility(View.VISIBLE);	
			fbtnRight.setVisibility(View.VISIBLE);	
			tvTrackNumber.setVisibility(View.GONE);
			
			tvLeft.setText("取消退款");
			fbtnRight.setText("确认收货");
			
			break;
		case "6":// 已取消
		case "8":// 已退款
			//没有按钮
			tvLeft.setVisibility(View.GONE);	
			fbtnRight.setVisibility(View.GONE);	
			tvTrackNumber.setVisibility(View.GONE);
			

			break;
		case "10"://已完成
			//没有按钮
			tvLeft.setVisibility(View.GONE);	
			fbtnRight.setVisibility(View.GONE);	
			tvTrackNumber.setVisibility(View.GONE);
			
			fbtnRight.setText("确认完成");
			break;
		}
		// The bottom bar is hidden only when both buttons are gone. For example, status 4 with
		// is_comm "1" hides both buttons, so the bar is hidden.
		linlayBottom.setVisibility((tvLeft.getVisibility() == View.GONE) && (fbtnRight.getVisibility() == View.GONE) ? View.GONE : View.VISIBLE);
		// Uses a substring test; among the statuses handled above, only "8" contains that digit,
		// so the refund amount appears only for refunded orders.
		tvRefundPrice.setVisibility(o_status.contains("8") ? View.VISIBLE :View.GONE);
		
	}

	
}
