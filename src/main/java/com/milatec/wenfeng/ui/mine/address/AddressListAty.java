/*
 * Manages the member's shipping addresses. It loads them with Center.addresses, lets a row be set
 * as default, edited or deleted, and in order mode returns a picked address. The shared list backs
 * AddressAdt: each addresses reply replaces its contents, while set-default and delete replies
 * show the message and trigger a reload. Returning to this screen through onRestart also reloads,
 * so changes made in EditAddressAty show up.
 */
package com.milatec.wenfeng.ui.mine.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 收货地址列表。extra "flag" 为 "order" 时点一行把 adr_id、contacts、mobile、address 交回确认订单页。
 */
public class AddressListAty extends BaseAty {

	@ViewInject(R.id.rvAddress)	RecyclerView rvAddress;
	@ViewInject(R.id.tvEmpty)	TextView tvEmpty;

	private Center center;
	private String m_id, flag;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private AddressAdt addressAdt;

	private View.OnClickListener onRowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position set by AddressAdt, valid as long as the list has not
			// changed since the last bind.
			final Map<String, String> data = list.get((int) v.getTag());
			switch (v.getId()) {
			// A CheckBox flips itself before this listener runs. If the row is already default,
			// rebinding restores the tick. Otherwise the tick stays until the reload after
			// setDefault rebinds the rows from is_default.
			case R.id.cbDefault:
				if (StringUtils.equals(data.get("is_default"), "1")) {
					addressAdt.notifyDataSetChanged();
				} else {
					showProgressDialog();
					center.setDefault(m_id, data.get("adr_id"), AddressListAty.this);
				}
				break;
			case R.id.tvEdit:
				Bundle bundle = new Bundle();
				bundle.putString("adr_id", data.get("adr_id"));
				startActivity(EditAddressAty.class, bundle);
				break;
			case R.id.tvDelete:
				showDialog("提示", "确定删除该收货地址吗？", "确定", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						center.delAddress(m_id, data.get("adr_id"), AddressListAty.this);
					}
				}, null);
				break;
			default:
				// A row tap does something only in order mode: it returns these four extras with
				// RESULT_OK and closes.
				if ("order".equals(flag)) {
					Intent intent = new Intent();
					intent.putExtra("adr_id", data.get("adr_id"));
					intent.putExtra("contacts", data.get("contacts"));
					intent.putExtra("mobile", data.get("mobile"));
					intent.putExtra("address", data.get("full_address"));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionTitle.setText("order".equals(flag) ? "选择收货地址" : "收货地址");
		addressAdt = new AddressAdt(list, onRowClickListener);
		rvAddress.setLayoutManager(new LinearLayoutManager(this));
		rvAddress.setAdapter(addressAdt);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		showProgressDialog();
		center.addresses(m_id, this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_address_list;
	}

	@Override
	protected void initialized() {
		center = new Center();
		m_id = application.getUserInfo().get("m_id");
		flag = getIntent().getStringExtra("flag");
	}

	@Override
	protected void requestData() {
		showProgressContent();
		center.addresses(m_id, this);
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		if (params.getUri().contains("Center/addresses")) {
			// The list is cleared before refilling because the adapter holds this same list;
			// tvEmpty shows when the reply has no rows.
			list.clear();
			list.addAll(JSONUtils.parseDataToMapList(result));
			addressAdt.notifyDataSetChanged();
			tvEmpty.setVisibility(ListUtils.isEmpty(list) ? View.VISIBLE : View.GONE);
		} else {
			// 设默认、删除之后重新加载列表
			showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
			// The reload is sent before the base handling of this reply, and the next addresses
			// reply refreshes the rows and the empty view. For example, tapping B's checkbox while
			// A is default sends setDefault, shows the toast, then reloads, and B is now ticked.
			center.addresses(m_id, this);
		}
		super.onComplete(params, result);
	}

	@Event(R.id.tvAdd)
	private void onViewClicked(View view) {
		startActivity(EditAddressAty.class, null);
	}
}
