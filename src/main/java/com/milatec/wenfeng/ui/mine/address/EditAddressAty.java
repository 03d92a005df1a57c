/*
 * Adds or edits one shipping address. An existing address is loaded with Center.address and fills
 * the form, including region ids and names. The region is picked in three dialogs (province, city,
 * then district), each filled from System.getRegion with the id of the previous choice as parent.
 * level and the two region arrays carry state between these replies. Saving checks the form and
 * sends Center.updAddress, then the screen closes on success.
 */
package com.milatec.wenfeng.ui.mine.address;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.frame.tool.Commonly;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新增或编辑收货地址（extra "adr_id" 为已有地址）。地区依次选省、市、区。
 */
public class EditAddressAty extends BaseAty {

	@ViewInject(R.id.etxtContacts)	EditText etxtContacts;
	@ViewInject(R.id.etxtMobile)	EditText etxtMobile;
	@ViewInject(R.id.tvRegion)	TextView tvRegion;
	@ViewInject(R.id.etxtAddress)	EditText etxtAddress;
	@ViewInject(R.id.cbDefault)	CheckBox cbDefault;

	private static final String[] LEVEL_TITLES = {"选择省份", "选择城市", "选择区县"};

	private Center center;
	/**
	 * Written with its full name because plain System would mean java.lang.System.
	 */
	private com.milatec.wenfeng.interfaces.System system;
	private String m_id, adr_id;
	/** 省、市、区的 id 与名称 */
	private String[] regIds = new String[3], regNames = new String[3];
	/** 正在选择的地区级别：0 省，1 市，2 区 */
	private int level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvActionTitle.setText(StringUtils.isEmpty(adr_id) ? "新增收货地址" : "编辑收货地址");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_edit_address;
	}

	@Override
	protected void initialized() {
		center = new Center();
		system = new com.milatec.wenfeng.interfaces.System();
		m_id = application.getUserInfo().get("m_id");
		adr_id = getIntent().getStringExtra("adr_id");
		// A missing extra becomes an empty string, so the later isEmpty checks take the
		// new-address path and updAddress gets "" as adr_id.
		if (adr_id == null)
			adr_id = "";
	}

	@Override
	protected void requestData() {
		if (!StringUtils.isEmpty(adr_id)) {
			showProgressContent();
			center.address(m_id, adr_id, this);
		}
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		// This branch matches only the load request: Center/updAddress does not contain this
		// substring, so a save reply falls through to its own branch.
		if (params.getUri().contains("Center/address")) {
			Map<String, String> data = JSONUtils.parseDataToMap(result);
			etxtContacts.setText(data.get("contacts"));
			etxtMobile.setText(data.get("mobile"));
			etxtAddress.setText(data.get("address"));
			cbDefault.setChecked(StringUtils.equals(data.get("is_default"), "1"));
			// The region comes from the server, so a loaded address can be saved without picking
			// the region again.
			regIds = new String[]{data.get("province_id"), data.get("city_id"), data.get("area_id")};
			regNames = new String[]{data.get("province_name"), data.get("city_name"), data.get("area_name")};
			tvRegion.setText(regNames[0] + regNames[1] + regNames[2]);
		} else if (params.getUri().contains("System/getRegion")) {
			final List<Map<String, String>> regions = JSONUtils.parseDataToMapList(result);
			String[] names = new String[regions.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = regions.get(i).get("reg_name");
			new AlertDialog.Builder(this).setTitle(LEVEL_TITLES[level]).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// level still names the dialog that was shown, so the choice goes into its
					// slot before level moves on.
					regIds[level] = regions.get(which).get("reg_id");
					regNames[level] = regions.get(which).get("reg_name");
					// Trace: a province chosen at level 0 moves level to 1 and requests that
					// province's cities. A city moves level to 2 and requests its districts. A
					// district at level 2 ends the chain and shows the three names.
					if (level < 2) {
						level++;
						showProgressDialog();
						system.getRegion(regIds[level - 1], EditAddressAty.this);
					} else {
						tvRegion.setText(regNames[0] + regNames[1] + regNames[2]);
					}
				}
			}).show();
		} else if (params.getUri().contains("Center/updAddress")) {
			showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
			finish();
		}
		super.onComplete(params, result);
	}

	@Event({R.id.tvRegion, R.id.tvSave})
	private void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.tvRegion:
			// 重新从省选起，选完区之前地区视为未选
			level = 0;
			regIds = new String[3];
			regNames = new String[3];
			tvRegion.setText("");
			showProgressDialog();
			// "0" is sent as the parent id for the top level.
			system.getRegion("0", this);
			break;
		case R.id.tvSave:
			String contacts = Commonly.getViewText(etxtContacts);
			String mobile = Commonly.getViewText(etxtMobile);
			String address = Commonly.getViewText(etxtAddress);
			if (StringUtils.isEmpty(contacts)) {
				showToast("请输入收货人");
			} else if (StringUtils.isEmpty(mobile)) {
				showToast("请输入手机号");
			} else if (StringUtils.isEmpty(regIds[2])) {
				showToast("请选择所在地区");
			} else if (StringUtils.isEmpty(address)) {
				showToast("请输入详细地址");
			} else {
				showProgressDialog();
				center.updAddress(m_id, adr_id, contacts, mobile, regIds[0], regNames[0], regIds[1], regNames[1],
						regIds[2], regNames[2], address, cbDefault.isChecked() ? "1" : "0", this);
			}
			break;
		}
	}
}
