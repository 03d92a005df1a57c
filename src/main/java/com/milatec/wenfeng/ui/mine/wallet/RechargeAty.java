/*
 * Offers two ways to add to the balance: paying a typed amount, or redeeming a card code. An
 * amount goes to Center.doBR as type "1", and its reply opens PayAty with the created order and
 * balance payment disabled. A code goes to Center.rechargeByCode, and the reply's message is shown
 * as a toast.
 */
package com.milatec.wenfeng.ui.mine.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.NumberUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.pay.PayAty;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 余额充值：输入金额付款，或用卡密充值
 */
public class RechargeAty extends BaseAty {

    @ViewInject(R.id.etxtAmount)
    EditText etxtAmount;
    @ViewInject(R.id.etxtCode)
    EditText etxtCode;

    private Center center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("充值");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_recharge;
    }

    @Override
    protected void initialized() {
        center = new Center();
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(RequestParams params, String result) {
        // Unlike the card screens, this screen runs the base handling before it acts on the reply.
        super.onComplete(params, result);
        if (params.getUri().contains("Center/doBR")) {
            Map<String, String> map = JSONUtils.parseDataToMap(result);
            Bundle bundle = new Bundle();
            bundle.putInt("type", AppConfig.PAY_CARD_OR_BALANCE);
            bundle.putString("order_id", map.get("rec_order_id"));
            bundle.putString("payTotal", map.get("pay_amounts"));
            bundle.putBoolean("cannotBalancePay", true);
            startActivity(PayAty.class, bundle);
        } else if (params.getUri().contains("Center/rechargeByCode")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            // The code field is cleared after any reply to the code request, whatever the message
            // says.
            etxtCode.setText("");
        }
    }

    @Event({R.id.tvRecharge, R.id.tvRechargeByCode})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvRecharge:
                String amount = etxtAmount.getText().toString().trim();
                // Only an amount that converts to more than zero is sent, so "0" or "-5" gets the
                // toast.
                if (NumberUtils.toDouble(amount) <= 0) {
                    showToast("请输入充值金额");
                } else {
                    showProgressDialog();
                    // Type "1" sends the amount with an empty card id, the reverse of the type "2"
                    // card order.
                    center.doBR(application.getUserInfo().get("m_id"), "1", "", amount, this);
                }
                break;
            case R.id.tvRechargeByCode:
                String code = etxtCode.getText().toString().trim();
                // The code is trimmed first, so a field holding only spaces counts as empty.
                if (StringUtils.isEmpty(code)) {
                    showToast("请输入卡密");
                } else {
                    showProgressDialog();
                    center.rechargeByCode(application.getUserInfo().get("m_id"), code, this);
                }
                break;
        }
    }
}
