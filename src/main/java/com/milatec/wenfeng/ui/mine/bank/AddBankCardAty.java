/*
 * Adds or edits a bank card; with a u_card_id extra, the card is loaded first and fills the form.
 * The bank can come from the loaded card, from a lookup by card number, or from a pick in the full
 * bank list. In each case setBank keeps its name, short name and logo for saving. A lookup starts
 * when the number field loses focus or the bank name is tapped, and isQueryBank routes a failed
 * lookup to the list instead of the base error handling.
 */
package com.milatec.wenfeng.ui.mine.bank;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.interfaces.System;
import com.milatec.wenfeng.ui.BaseAty;

import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加/修改银行卡：开户银行按卡号识别，识别不了时从银行列表中选
 */
public class AddBankCardAty extends BaseAty {

    @ViewInject(R.id.etxtCardNumber)
    EditText etxtCardNumber;
    @ViewInject(R.id.tvBankName)
    TextView tvBankName;
    @ViewInject(R.id.etxtOpenName)
    EditText etxtOpenName;
    @ViewInject(R.id.etxtMobile)
    EditText etxtMobile;

    private Center center;
    /**
     * This System is the app's interface class; the import hides java.lang.System throughout this
     * file.
     */
    private System system;
    private String u_card_id;
    private String bank_name, bank_short, bank_logo;
    /**
     * The bank lookup by number is under way: its error falls back to the bank list.
     */
    private boolean isQueryBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText(StringUtils.isEmpty(u_card_id) ? "添加银行卡" : "修改银行卡");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_add_bank_card;
    }

    @Override
    protected void initialized() {
        center = new Center();
        system = new System();
        u_card_id = getIntent().getStringExtra("u_card_id");
    }

    @Override
    protected void requestData() {
        if (!StringUtils.isEmpty(u_card_id)) {
            showProgressContent();
            center.card(application.getUserInfo().get("m_id"), u_card_id, this);
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Center/updBankcard does not contain this substring, so a save reply reaches its own
        // branch below.
        if (params.getUri().contains("Center/card")) {
            Map<String, String> map = JSONUtils.parseDataToMap(result);
            etxtCardNumber.setText(map.get("card_number"));
            etxtOpenName.setText(map.get("open_name"));
            etxtMobile.setText(map.get("mobile"));
            setBank(map);
        } else if (params.getUri().contains("System/getBankByNumber")) {
            // The flag is cleared on success too, so a later error from another request goes to
            // the base handler.
            isQueryBank = false;
            setBank(JSONUtils.parseDataToMap(result));
        } else if (params.getUri().contains("System/getBanks")) {
            final List<Map<String, String>> banks = JSONUtils.parseDataToMapList(result);
            String[] names = new String[banks.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = banks.get(i).get("bank_name");
            }
            // Choosing a bank fills the bank fields and text the same way a lookup does;
            // dismissing the dialog keeps any earlier bank.
            new AlertDialog.Builder(this).setTitle("请选择开户银行").setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setBank(banks.get(which));
                }
            }).show();
        } else if (params.getUri().contains("Center/updBankcard")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            finish();
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // Only the pending lookup is caught here: its message is shown and the bank list is
        // fetched so the user can choose by hand.
        if (isQueryBank) {
            isQueryBank = false;
            showToast(error.get("message"));
            chooseBank();
        } else {
            super.onError(error);
        }
    }

    private void chooseBank() {
        showProgressDialog();
        system.getBanks(this);
    }

    private void setBank(Map<String, String> map) {
        bank_name = map.get("bank_name");
        bank_short = map.get("bank_short");
        bank_logo = map.get("bank_logo");
        // bank_name is what the save check later requires, so any of the three sources allows
        // saving.
        tvBankName.setText(bank_name);
    }

    private void queryBank(String number) {
        showProgressDialog();
        // The flag is set before the request goes out, so an error reply is treated as the
        // lookup's.
        isQueryBank = true;
        system.getBankByNumber(number, this);
    }

    @Event(value = R.id.etxtCardNumber, type = View.OnFocusChangeListener.class)
    private void onFocusChange(View view, boolean hasFocus) {
        String number = etxtCardNumber.getText().toString().trim();
        // A lookup runs only when focus leaves the field with text in it; gaining focus or an
        // empty field sends nothing.
        if (!hasFocus && !StringUtils.isEmpty(number)) {
            queryBank(number);
        }
    }

    @Event({R.id.tvBankName, R.id.tvSave})
    private void onViewClicked(View view) {
        String number = etxtCardNumber.getText().toString().trim();
        switch (view.getId()) {
            case R.id.tvBankName:
                // Without a number the list is the only choice; with one, a lookup is tried first
                // and the list follows only if it fails.
                if (StringUtils.isEmpty(number)) {
                    chooseBank();
                } else {
                    queryBank(number);
                }
                break;
            case R.id.tvSave:
                String open_name = etxtOpenName.getText().toString().trim();
                String mobile = etxtMobile.getText().toString().trim();
                // Checks run in form order and stop at the first missing value; the bank is
                // checked through bank_name, not through the text view.
                if (StringUtils.isEmpty(number)) {
                    showToast("请输入银行卡号");
                } else if (StringUtils.isEmpty(bank_name)) {
                    showToast("请选择开户银行");
                } else if (StringUtils.isEmpty(open_name)) {
                    showToast("请输入开户姓名");
                } else if (StringUtils.isEmpty(mobile)) {
                    showToast("请输入手机号");
                } else {
                    showProgressDialog();
                    center.updBankcard(application.getUserInfo().get("m_id"), u_card_id, open_name, number,
                            mobile, bank_name, bank_short, bank_logo, this);
                }
                break;
        }
    }
}
