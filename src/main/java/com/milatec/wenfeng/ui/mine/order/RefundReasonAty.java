/*
 * Lets the user pick a refund reason from a server-supplied grid or type their own, then submits
 * applyRefund for the order_id from the intent. The shared field index links the two inputs. A
 * grid click selects a row and clears the text, and typing sets index to -1 and clears the
 * highlight. On submit, the selected row's reason is sent if index is in range; otherwise the
 * typed text is sent.
 */
package com.milatec.wenfeng.ui.mine.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.OrderInfo;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.view.MeasureGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RefundReasonAty extends BaseAty implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.etxtRefundReason)	EditText etxtRefundReason;
	@ViewInject(R.id.measureGridView)	MeasureGridView measureGridView;
	
	private com.milatec.wenfeng.interfaces.System system;
	private OrderInfo orderInfo;
	private String order_id;
	
	/**
	 * -1 means no grid row is selected and the typed text is the reason.
	 */
	private int index = 0; // 缺省选中项
	
	private List<Map<String, String>> list = new ArrayList<>();
	private RefundReasonAdt refundReasonAdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionTitle.setText("申请退款");
		
		refundReasonAdt = new RefundReasonAdt(list, index);
		measureGridView.setAdapter(refundReasonAdt);		
		measureGridView.setOnItemClickListener(this);
		
		etxtRefundReason.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 输入自定义原因时取消列表选中
				if (s.length() > 0 && index >= 0) {
					// Only the first keystroke reaches this point, because index is already -1
					// afterwards. The text cleared in onItemClick has length 0, so it never undoes
					// the new selection.
					index = -1;
					refundReasonAdt.notifyData(index);
				}
				
			}
		});
	}

	@Override
	protected int getLayoutResId() {return R.layout.aty_refund_reason;}

	@Override
	protected void initialized() {		
		system = new com.milatec.wenfeng.interfaces.System();
		orderInfo = new OrderInfo();
		order_id = getIntent().getStringExtra("order_id");		
	}

	@Override
	protected void requestData() {
		showProgressContent();
		system.getReason("1", this); 
	}
	@Override
	public void onComplete(RequestParams params, String result) {
		if (params.getUri().contains("System/getReason")) {

			list.clear();
			list.addAll(JSONUtils.parseDataToMapList(result));
			refundReasonAdt.notifyData(index);

			
		}  else {
				showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
	
				finish();
			}
		super.onComplete(params, result);

	}
	
	@Event(value = { R.id.tvOK })
	private void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.tvOK:
			String reason ;
			// The range check also covers an empty or not-yet-loaded list: index 0 with zero rows
			// falls through to the typed text.
			if(index >= 0 && index < list.size())
				reason = list.get(index).get("reason");
			else
				reason = etxtRefundReason.getText().toString().trim();
			if(StringUtils.isEmpty(reason)){
				showToast("请选择或者输入退款原因");
			}else{
				showProgressDialog();
				orderInfo.applyRefund(   application.getUserInfo().get("m_id"), order_id,  reason, RefundReasonAty.this);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (index != position) {
			index = position;
			refundReasonAdt.notifyData(index);
			// The text is cleared after index is set; the resulting empty text leaves the
			// selection untouched.
			etxtRefundReason.setText("");
		}
		
	}
	
}
