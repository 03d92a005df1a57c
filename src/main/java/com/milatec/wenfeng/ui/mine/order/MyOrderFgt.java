/*
 * Shows a paged list of the user's orders for one status filter and lets each row's two buttons
 * act on that order. Pull-to-refresh and load-more each request one page through
 * OrderInfo.myOrders using the page counter p, and onComplete merges the returned rows into
 * infoList, which the adapter renders. The button listeners read the row's status from infoList
 * and either open another screen or send an order action. Each action response stores the server
 * message, resets to page 1 and reloads; the message is toasted once that reload completes.
 */
package com.milatec.wenfeng.ui.mine.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;
import cn.zero.android.common.view.textview.DrawableTopCenterTextView;

import com.milatec.frame.ui.BaseFragment;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.interfaces.OrderInfo;
import com.milatec.wenfeng.ui.pay.PayAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("ValidFragment")
public class MyOrderFgt extends BaseFragment implements OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

	@ViewInject(R.id.swipeToLoadRecyclerViewMyOrder)	private SwipeToLoadRecyclerView swipeToLoadRecyclerView;
	@ViewInject(R.id.empty)		private DrawableTopCenterTextView empty;

	private OrderInfo orderInfo;
	/**
	 * message holds the text from the last order-action response until the following list load
	 * shows and clears it.
	 */
	private String m_id,select_status,message;
	private int p = 1; // 页码
	private List<Map<String, String>> infoList = new ArrayList<Map<String, String>>();
	private MyOrderAdt myOrderAdapter;
	
	private View.OnClickListener onLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view's tag is read as the row's index into infoList.
			int position = (int) v.getTag();
			String o_status = infoList.get(position).get("status");//1： 待支付2:待发货3:已发货4:已收货7:退款中8:已退款10:已完成
			String order_id = infoList.get(position).get("order_id");
			// Left button: status 1 cancels the order, 2 and 3 open the refund-reason screen, 7
			// cancels the refund, and any other status does nothing.
			switch(o_status){
			case "1"://取消订单
				showProgressDialog();
				orderInfo.cancelOrder(m_id, order_id, MyOrderFgt.this);
				break;
			case "2": //申请退款
				Bundle bundle = new Bundle();
				bundle.putString("order_id", order_id);
				startActivity(RefundReasonAty.class, bundle);
				
				break;
			case "3": //申请退款
				bundle = new Bundle();
				bundle.putString("order_id", order_id);
				startActivity(RefundReasonAty.class, bundle);
				
				break;
			case "7": //取消退款
				showProgressDialog();
				orderInfo.cancelRefund(m_id, order_id, MyOrderFgt.this);
				break;
			default:
			}
		}
	};

	private View.OnClickListener onRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Right button: status 1 opens payment with the row's pay_amounts, 3 and 7 both send
			// signFor, and 4 opens evaluation.
			int position = (int) v.getTag();
			String o_status = infoList.get(position).get("status");
			String is_comm = infoList.get(position).get("is_comm");
			String order_id = infoList.get(position).get("order_id");
			
			switch(o_status){
			case "1": // 去支付
				Bundle bundle = new Bundle();
				bundle.putString("order_id", order_id);
				bundle.putInt("type", AppConfig.PAY_ORDER);
				bundle.putString("payTotal", infoList.get(position).get("pay_amounts"));
				startActivity(PayAty.class, bundle);
				break;
				
			case "3": // 确认收货
				showProgressDialog();
				orderInfo.signFor(m_id, order_id, MyOrderFgt.this);
				break;
				
			case "4": // 去评价
				// Evaluation opens only when is_comm is "0"; for any other value the click does
				// nothing.
				if(is_comm.equals("0")){
					bundle = new Bundle();
					bundle.putString("order_id", order_id);
					bundle.putString("goods_list",infoList.get(position).get("goods_list"));
					startActivity(EvaluateAty.class, bundle);
				}
				
				break;	
			case "7": // 确认收货
				showProgressDialog();
				orderInfo.signFor(m_id, order_id, MyOrderFgt.this);
				break;
			}
		}
	};

	/**
	 * A type of "0" becomes an empty status filter; any other value, for example "3", is sent
	 * unchanged as the status parameter of every myOrders call.
	 */
	public MyOrderFgt(String type){
		this.select_status = type.equals("0") ? "" :type;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		swipeToLoadRecyclerView.setOnRefreshListener(this);
		swipeToLoadRecyclerView.setOnLoadMoreListener(this);
		myOrderAdapter = new MyOrderAdt(infoList, this, onLeftClickListener, onRightClickListener);
		swipeToLoadRecyclerView.setOnItemClickListener(this);
		swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
		swipeToLoadRecyclerView.setAdapter(myOrderAdapter);
		swipeToLoadRecyclerView.setEmptyView(empty);		//	 设置空view

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing restarts each time the fragment resumes, so returning from the payment,
		// refund or evaluation screens shows updated orders.
		swipeToLoadRecyclerView.startRefreshing();
	}

	@Override protected int getLayoutResId() {return R.layout.fgt_my_order;}

	@Override
	protected void initialized() {
		orderInfo = new OrderInfo();
		// m_id must be read here before any request, because every OrderInfo call below sends it.
		m_id = application.getUserInfo().get("m_id");	
	}

	@Override
	protected void requestData() {

	}

	@Override
	public void onComplete(RequestParams params, String result) {
		// Responses are routed by a substring of the request URI, so one callback serves the list
		// load and all three order actions.
		if (params.getUri().contains("OrderInfo/myOrders")) {
			List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);		//	解析数据
			// Page 1 replaces the list. A later page that comes back empty rolls p back: if p is 3
			// and page 3 is empty, p becomes 2, so the next load-more asks for page 3 again.
			if (p == 1) 
				infoList.clear();
			else if (ListUtils.isEmpty(dataList)) {
				p = p - 1;
				showToast("暂无更多数据");
			}
			infoList.addAll(dataList);
			myOrderAdapter.notifyDataSetChanged();
			// Both indicators are stopped because either refresh or load-more may have started
			// this request.
			swipeToLoadRecyclerView.stopRefreshing();
			swipeToLoadRecyclerView.stopLoadMore();
			
			super.onComplete(params, result);
			((MyOrderAty)getActivity()).reMoveDialog();
			if (!StringUtils.isEmpty(message)) {
				showToast(message);
				message = "";
			}
		} else if (params.getUri().contains("OrderInfo/cancelOrder")) {
			// After an action, p is reset to 1 so the reload replaces the whole list rather than
			// appending to it.
			message = JSONUtils.parseKeyAndValueToMap(result).get("message");		
			p = 1;
			orderInfo.myOrders(m_id, select_status, String.valueOf(p), MyOrderFgt.this);
			
		}  else if (params.getUri().contains("OrderInfo/cancelRefund")) {
			message = JSONUtils.parseKeyAndValueToMap(result).get("message");		
			p = 1;
			orderInfo.myOrders(m_id, select_status, String.valueOf(p), MyOrderFgt.this);
			
		} else if (params.getUri().contains("OrderInfo/signFor")) {
			message = JSONUtils.parseKeyAndValueToMap(result).get("message");		
			p = 1;
			orderInfo.myOrders(m_id, select_status, String.valueOf(p), MyOrderFgt.this);
		} 
		
	}
	
	@Override
	public void onRefresh() {
		p = 1;
		orderInfo.myOrders(m_id, select_status, String.valueOf(p), MyOrderFgt.this);
	}
	
	@Override
	public void onLoadMore() {
		p++;
		orderInfo.myOrders(m_id, select_status, String.valueOf(p),MyOrderFgt.this);
	}
	
	@Override
	public void onItemClick(View view, int position) {
		toOrderDetails(position);
	}
	
	public void toOrderDetails(int position){
		Bundle bundle = new Bundle();
		// Passes the fragment's filter, not the row's own status, as o_status.
		bundle.putString("o_status", select_status);
		bundle.putString("order_id", infoList.get(position).get("order_id"));
		startActivity(OrderDetailsAty.class, bundle);
	}

	

}
