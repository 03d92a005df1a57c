/*
 * Shows an order confirmation screen for a set of cart items. requestData and onRestart ask
 * Flow.confirmOrder for the goods, the default address, the usable coupons and the goods total,
 * and onComplete fills the address block, the commodity list and the totals from that response.
 * Choosing an address or a coupon opens another screen for a result, and onActivityResult folds it
 * into address_id, coupon_id, coupon_money and payTotal. Submitting sends those held ids with
 * cart_ids to Flow.submitOrder, and that response opens PayAty with the new order id and payTotal,
 * then closes this screen.
 */
package com.milatec.wenfeng.ui.cart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.interfaces.Flow;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.mine.address.AddressListAty;
import com.milatec.wenfeng.ui.mine.coupon.OrderCouponAty;
import com.milatec.wenfeng.ui.pay.PayAty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 确认订单页面
 */
public class ConfirmOrderAty extends BaseAty {
	/**
     * 收货地址
     */
	@ViewInject(R.id.confirm_order_address_create)
    private TextView tvCreateAddress;
	/** 收货地址内容 */
	@ViewInject(R.id.confirm_order_address_content)
	private LinearLayout linlayAddress;
	/** 收货人及电话 */
	@ViewInject(R.id.confirm_order_name_and_phone)
	private TextView tvNameAndPhone;
	/** 收货地址详情 */
	@ViewInject(R.id.confirm_order_address_detail)
	private TextView tvAddressDetail;
    /**
	 * 商品清单
	 */
	@ViewInject(R.id.confirm_order_list)
	private LinearListView listViewCommidity;
	/**
	 * Wraps the same list instance, so onComplete refills list in place and only notifies this
	 * adapter.
	 */
	private CommodityAdapter commodityAdapter;
	/**
     * 留言
     */
	@ViewInject(R.id.confirm_order_content)
	private EditText etxtContent;
	
	/** 优惠券抵扣金额 */
	@ViewInject(R.id.confirm_order_coupon_freight)
	private TextView tvCouponFreight;
	/** 使用优惠券、x张可用优惠券 */
	@ViewInject(R.id.confirm_order_coupon_price)
	private TextView tvCoupon;
	/**
	 * Raw coupons value from the latest confirmOrder response. It is counted into couponsNumber
	 * and passed unchanged to OrderCouponAty.
	 */
	private String coupons;
	
	/**
     * ¥129.00
     */
	@ViewInject(R.id.confirm_order_total)
    private TextView tvTotal;
	/** ¥140.00 */
	@ViewInject(R.id.confirm_order_statistics_total)
	private TextView tvStatisticsTotal;
	
	private Flow flow;
	/**
     * 购物车ID
     */
	private String cart_ids;
	/**
	 * 所选地址请求码
	 */
	private final int REQUEST_ADDRESS = 0x987;
	/**
	 * 选择优惠券请求码
	 */
	private final int REQUEST_COUPON = 0x654;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Amount to pay, kept as total minus coupon_money; for example a total of 140.0 with an 11
	 * coupon gives 129.0, shown as ￥129.00.
	 */
	private double payTotal;
	private double total;
	private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
	/**
	 * Empty means no address yet. onComplete fills it from the server default only while it is
	 * empty, so an address picked on AddressListAty survives reloads; submitting is refused while
	 * it is empty.
	 */
	private String address_id = "";
	/**
	 * Empty means no coupon. It is sent with both confirmOrder and submitOrder.
	 */
	private String coupon_id = "";
	private double coupon_money = 0;
	/** 在线支付是true货到付款是false */
	@SuppressWarnings("unused")
	private boolean isOLPay = true;
	/**
	 * Count of coupons in the latest response; the coupon row opens OrderCouponAty only when this
	 * is above zero.
	 */
	private int couponsNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionTitle.setText("确认订单");
		commodityAdapter = new CommodityAdapter(list);
		listViewCommidity.setAdapter(commodityAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns another result code and leaves the held address and coupon
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_ADDRESS:
					if (data != null) {
						tvCreateAddress.setVisibility(View.GONE);
						linlayAddress.setVisibility(View.VISIBLE);
						address_id = data.getStringExtra("adr_id");
						tvNameAndPhone.setText("收货人：" + data.getStringExtra("contacts") + "\t\t\t\t\t\t" + data.getStringExtra("mobile"));
						tvAddressDetail.setText("收货地址：" + data.getStringExtra("address"));
					}
					break;
					
				case REQUEST_COUPON:
					if (data != null) {
						// A false or missing status clears any chosen coupon back to none.
						if (data.getBooleanExtra("status", false)) {
							coupon_id = data.getStringExtra("m_cpn_id");
							// face_value must be a decimal string here, or parseDouble throws.
							coupon_money = Double.parseDouble(data.getStringExtra("face_value"));
							tvCoupon.setText("-￥" + data.getStringExtra("face_value"));
							// Uses total from the latest response; for example total 140.0 with
							// face_value "11" gives 129.0.
							payTotal = total - coupon_money;
							tvCouponFreight.setText("-￥" + decimalFormat.format(coupon_money));
							tvCoupon.setTextColor(getResources().getColor(R.color.clr_red));
						} else {
							tvCoupon.setText("使用优惠券");
							tvCouponFreight.setText("-￥0.00");
							tvCoupon.setTextColor(getResources().getColor(R.color.clr_middle_black));
							
							payTotal = total;
							coupon_money = 0;
							coupon_id = "";
						}

						showPayTotal();
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		showProgressDialog();
		// Runs each time the page returns from being stopped, for example back from the address or
		// coupon screens, and reloads with the coupon_id held at that moment. When the response
		// arrives, onComplete replaces total with the server's value.
		flow.confirmOrder(application.getUserInfo().get("m_id"), cart_ids, coupon_id, this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_confirm_order;
	}

	@Override
	protected void initialized() {
		flow = new Flow();
		
		// 获取传值
		cart_ids = getIntent().getStringExtra("cart_ids");
	}

	@Override
	protected void requestData() {
		showProgressContent();
		flow.confirmOrder(application.getUserInfo().get("m_id"), cart_ids, coupon_id, this);
	}

	@Override
    public void onComplete(RequestParams params, String result) {
		// Responses are told apart by a substring of the request URI; both branches then reach
		// super.onComplete.
		if (params.getUri().contains("Flow/confirmOrder")) {
			Log.e("aa", "Flow/confirmOrder = " + result);
			Map<String, String> map = JSONUtils.parseDataToMap(result);
			coupons = map.get("coupons");
			couponsNumber = ListUtils.getSize(JSONUtils.parseKeyAndValueToMapList(coupons));

			// A chosen coupon keeps its "-￥" label, so the count text is only shown when no coupon
			// is held.
			if (StringUtils.isEmpty(coupon_id)) {
				if (couponsNumber > 0) {
					tvCoupon.setText(couponsNumber + "张可用优惠券");
				} else {
					tvCoupon.setText("无可用优惠券");
				}
			}
			
			Map<String, String> mapAddress = JSONUtils.parseKeyAndValueToMap(map.get("address"));
			if (MapUtils.isEmpty(mapAddress)) {
				tvCreateAddress.setVisibility(View.VISIBLE);
				linlayAddress.setVisibility(View.GONE);
			} else {
				tvCreateAddress.setVisibility(View.GONE);
				linlayAddress.setVisibility(View.VISIBLE);
				// A server default must not overwrite an address the user has already picked.
				if (StringUtils.isEmpty(address_id)) {
					address_id = mapAddress.get("adr_id");
					tvNameAndPhone.setText("收货人：" + mapAddress.get("contacts") + "\t\t\t\t\t\t" + mapAddress.get("mobile"));
					tvAddressDetail.setText("收货地址：" + mapAddress.get("address"));
				}
			}
			
			// Clearing first makes each reload replace the goods rather than append to them.
			list.clear();
			list.addAll(JSONUtils.parseKeyAndValueToMapList(map.get("goods_list")));
			commodityAdapter.notifyDataSetChanged();
			
			total = Double.parseDouble(map.get("goods_amounts"));
			// The reload from onRestart leaves before a picked coupon's result arrives (results come
			// after onStart), so the pay total follows the coupon held now.
			payTotal = total - coupon_money;
			// Plain string concatenation, not decimalFormat, so 140.0 shows as ￥140.0.
			tvStatisticsTotal.setText("￥" + total);
			
			showPayTotal();
        }
		
		if (params.getUri().contains("Flow/submitOrder")) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", AppConfig.PAY_ORDER);
            bundle.putString("order_id", JSONUtils.parseDataToMap(result).get("order_id"));
            // Passed as String.valueOf, so 129.0 becomes "129.0" rather than the two-decimal form
            // on screen.
            bundle.putString("payTotal", String.valueOf(payTotal));
            startActivity(PayAty.class, bundle);
            // Closes this screen after starting PayAty, so going back does not return to an order
            // that was already submitted.
            finish();
        }
		super.onComplete(params, result);
    }
	
	/**
	 * 点击事件监听
	 * 
	 * @param v
	 *            点击按钮
	 */
	@Event({R.id.confirm_order_address_click, R.id.confirm_order_submit, R.id.confirm_order_coupon_click})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_order_address_click:// 选择地址
			Bundle bundle = new Bundle();
			bundle.putString("flag", "order");
			startActivityForResult(AddressListAty.class, bundle, REQUEST_ADDRESS);
			break;

		case R.id.confirm_order_coupon_click:// 使用优惠券
			// couponsNumber comes from the latest confirmOrder response.
			if (couponsNumber > 0) {
				bundle = new Bundle();
				bundle.putString("coupons", coupons);
				startActivityForResult(OrderCouponAty.class, bundle, REQUEST_COUPON);
			} else {
				showToast("无可用优惠券");
			}
			break;

		case R.id.confirm_order_submit:// 提交订单
			// The trimmed remark may be empty and is sent as it is.
			String remark = etxtContent.getText().toString().trim();
			// Checked before the progress dialog, so no request starts without an address.
			if (StringUtils.isEmpty(address_id)) {
				showToast("请选择收货地址");
				return;
			}
			
			showProgressDialog();
			flow.submitOrder(application.getUserInfo().get("m_id"), address_id, cart_ids, coupon_id, remark, this);
			break;
			
		default:
			break;
		}
	}

	private void showPayTotal() {
		tvTotal.setText("￥" + decimalFormat.format(payTotal));
	}
	
	/**
	 * Removes each bracket pair, then each pair of double quotes, then splits on commas; for
	 * example ["a","b"] becomes "a","b", then a,b, then {"a","b"}. A comma inside a quoted value
	 * also splits.
	 */
	public static String[] parseArray(String json) {
		json = json.replaceAll("\\[([^\\]]*)\\]", "$1");
		json = json.replaceAll("\"([^\"]*)\"", "$1");
        return json.split(",");
    }
}
