/*
 * Takes payment for either an order or a balance or recharge-card top-up, chosen by the type
 * extra, using WeChat, Alipay or the account balance as picked in the radio group. For WeChat and
 * Alipay the server returns a payment payload that Pay.pay hands to the payment app. When that app
 * reports back through the callback registered in onResume, the activity asks the server to
 * confirm with an appCallback request. For balance payment the user enters a pay password and the
 * doPay response is final. The isBalanceOrAppCallback flag tells onComplete whether a Flow/doPay
 * or Flow/appCallback response completes the payment or is a payload to launch.
 */
package com.milatec.wenfeng.ui.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.NumberUtils;

import com.milatec.pay.Pay;
import com.milatec.pay.listener.PayStatusCallback;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.interfaces.Flow;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.mine.order.OrderDetailsAty;
import com.milatec.wenfeng.ui.mine.user.ChangePhoneAty;
import com.milatec.wenfeng.ui.mine.wallet.RechargeAty;
import com.milatec.wenfeng.view.RectangleEditTextView;

import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PayAty extends BaseAty {

    private Center center;
    private Flow flow;

    /**
     * Identifier of the order or top-up being paid; it is sent with every payment and confirmation
     * request.
     */
    private String order_id;
    // 判断是充值余额、充值卡支付,还是订单支付
    private String flag;    // who calls
    /**
     * Compared with AppConfig.PAY_ORDER and AppConfig.PAY_CARD_OR_BALANCE; it is read with a
     * default of -1, and if it matches neither constant, onClick sends no WeChat or Alipay
     * request.
     */
    private int type;       // which operate

    @ViewInject(R.id.linlayBalance)
    private LinearLayout linlayBalance; // 是否显示余额支付的布局
    @ViewInject(R.id.pay_total)
    private TextView tvTotal;
    @ViewInject(R.id.pay_balance)
    private TextView tvBalance;

    /**
     * Amount read from the intent; Flow/pay may later display a different server amount, but this
     * field keeps the intent value and is what a balance payment subtracts.
     */
    private double payTotal;
    private double balance;


    /**
     * Internal selector values for payType, not the channel codes sent to the server, which are
     * "2" for WeChat, "1" for Alipay and "3" for balance.
     */
    private final int WXPAY = 0;
    private final int ALIPAY = 1;
    private final int BALPAY = 2;
    private int payType = WXPAY;

    private RectangleEditTextView rectangleEditTextView;// 带矩形下划线的EditTextView--密码获取
    private boolean isStartPay = false;// 判断是否已跳转进支付宝/微信钱包
    private boolean cannotBalancePay; // 不能使用余额支付
    private boolean isBalanceOrAppCallback = false;   //  是余额支付，还是appCallback
    private boolean isPayPass;  //  是否已成功设置支付密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("付款");
        // payTotal, balance and cannotBalancePay are read here, so they must already have been set
        // by initialized().
        tvTotal.setText("￥" + payTotal);
        tvBalance.setText(String.valueOf(balance));
        // Hides both the balance row and the balance radio button, so the user cannot select
        // balance payment.
        if (cannotBalancePay) {
            linlayBalance.setVisibility(View.GONE);
            findViewById(R.id.pay_balpay).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back (from a recharge, say) refetches user info, so the balance is the server's.
        center.getInfo(application.getUserInfo().get("m_id"), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so the callback is in place when the user returns from the
        // payment app; it only sends a server confirmation, whose response is handled in
        // onComplete.
        Pay.payStatusCallback(new PayStatusCallback() {
            @Override
            public void callback() {
                // 判断订单是因为什么支付的
                // 充值余额、充值卡支付
                Log.e("aaa", "into payStatusCallback");
                if (type == AppConfig.PAY_CARD_OR_BALANCE) {
                    center.appCallback(application.getUserInfo().get("m_id"), order_id, PayAty.this);
                }
                // 订单支付
                else if (type == AppConfig.PAY_ORDER) {
                    // Set before the confirmation so that onComplete treats the Flow/appCallback
                    // response as final instead of as a payment payload.
                    isBalanceOrAppCallback = true;
                    flow.appCallback(application.getUserInfo().get("m_id"), order_id, PayAty.this);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // For order payment the back arrow opens the order details page instead of simply
                // finishing.
                if (type == AppConfig.PAY_ORDER) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", order_id);
                    startActivity(OrderDetailsAty.class, bundle);
                } else {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_pay;
    }

    @Override
    protected void initialized() {
        center = new Center();
        flow = new Flow();

        flag = getIntent().getExtras().getString("flag");
        type = getIntent().getIntExtra("type", -1);
        // payTotal must be a numeric string; Double.parseDouble throws on a missing or non-numeric
        // value.
        payTotal = Double.parseDouble(getIntent().getExtras().getString("payTotal"));
        balance = NumberUtils.toDouble(application.getUserInfo().get("balance"));
        order_id = getIntent().getExtras().getString("order_id");
        cannotBalancePay = getIntent().getBooleanExtra("cannotBalancePay", false);

        LogUtil.e(order_id);
    }

    @Override
    protected void requestData() {
        // 订单支付--重新获取支付价格
        if (type == AppConfig.PAY_ORDER) {
            showProgressContent();
            flow.pay(application.getUserInfo().get("m_id"), order_id, this);
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        // Both order endpoints share this branch; the flag decides whether the body is a finished
        // payment or a payload for the payment app.
        if (params.getUri().contains("Flow/doPay")
                || params.getUri().contains("Flow/appCallback")) {

            if (isBalanceOrAppCallback) {
                // A balance payment reduces the cached balance by payTotal, stored as text. For
                // example, 100.0 - 30.5 is stored as "69.5". A WeChat/Alipay payment leaves it.
                if (params.getUri().contains("Flow/doPay")) {
                    balance -= payTotal;
                    application.setUserInfoItem("balance", String.valueOf(balance));
                }

                // 余额支付，订单支付---跳至订单详情
                if (type == AppConfig.PAY_ORDER) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", order_id);
                    startActivity(OrderDetailsAty.class, bundle);

                }
                // 余额支付，充值余额、充值卡支付---setResult
                else if (type == AppConfig.PAY_CARD_OR_BALANCE) {
                    // Top-up flows report success to the calling screen through the activity
                    // result.
                    setResult(RESULT_OK);
                }
                finish();
            } else {
                // Launches WeChat or Alipay with the server's payload; completion comes back
                // through the callback registered in onResume.
                Pay.pay(this, result);
                isStartPay = true;
            }
        }
        // Top-up confirmations end here: the server's message is shown and the screen closes.
        if (params.getUri().contains("Center/appCallback")) {
            // 充值余额、充值卡，不必本地化数据
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            finish();
        }
        if (params.getUri().contains("Center/doBRPay")) {
            Pay.pay(this, result);
            isStartPay = true;
        }
        if (params.getUri().contains("Center/getInfo")) {
            application.setUserInfo(JSONUtils.parseDataToMap(result));
            // Keeps the field in step with the refreshed cache, so a later balance deduction
            // starts from the server's value.
            balance = NumberUtils.toDouble(application.getUserInfo().get("balance"));
            tvBalance.setText(String.valueOf(balance));
        }
        if (params.getUri().contains("Flow/pay")) {
            tvTotal.setText("￥" + JSONUtils.parseDataToMap(result).get("pay_amounts"));
        }
        // The URI checks are separate if statements, so this runs for every response, whichever
        // branches matched.
        super.onComplete(params, result);
    }

    @Event(R.id.pay_sure)
    private void onClick(View v) {
        // 余额支付
        if (payType == BALPAY) {
            // Read on each tap, so a password set in ChangePhoneAty counts once the user returns;
            // any value other than "1" is treated as not set.
            isPayPass = application.getUserInfo().get("is_pay_pass").equals("1");
            if (isPayPass) {
                showPayPsdDialog();
            } else {
                showToast("请先设置支付密码");
                Bundle bundle = new Bundle();
                bundle.putInt("type", AppConfig.PAY_PASSWORD_SET);
                // ChangePhoneAty is opened in password-setting mode through the PAY_PASSWORD_SET
                // type.
                startActivity(ChangePhoneAty.class, bundle);
            }
        }
        // 支付宝支付
        else if (payType == ALIPAY) {
            showProgressDialog();
            // 充值余额，充值卡支付
            if (type == AppConfig.PAY_CARD_OR_BALANCE) {
                // Top-ups go through Center/doBRPay and orders through Flow/doPay; "1" is the
                // Alipay channel in both.
                center.doBRPay(application.getUserInfo().get("m_id"), order_id, "1", this);
            }
            // 订单支付
            else if (type == AppConfig.PAY_ORDER) {
                flow.doPay(application.getUserInfo().get("m_id"), order_id, "1", "", this);
            }
        }
        // 微信支付
        else if (payType == WXPAY) {
            showProgressDialog();
            // 充值余额，充值卡支付
            if (type == AppConfig.PAY_CARD_OR_BALANCE) {
                center.doBRPay(application.getUserInfo().get("m_id"), order_id, "2", this);
            }
            // 订单支付
            else if (type == AppConfig.PAY_ORDER) {
                flow.doPay(application.getUserInfo().get("m_id"), order_id, "2", "", this);
            }
        }
    }

    @Event(value = R.id.rgpay, type = RadioGroup.OnCheckedChangeListener.class)
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.pay_wxpay:
                payType = WXPAY;
                break;
            case R.id.pay_alipay:
                payType = ALIPAY;
                break;
            case R.id.pay_balpay:
                payType = BALPAY;
                break;
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // Insufficient-balance failures are recognised by this code in the message text and offer
        // a jump to recharge; other errors show the message as it is.
        if (error.get("message").contains("#1187107")) {
            showDialog("提示", "您的余额不足是否去充值", "确定", "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(RechargeAty.class, null);
                        }
                    }, null);
        } else {
            showToast(error.get("message"));
        }
        // A failed balance payment must not make a later WeChat/Alipay payload count as paid.
        isBalanceOrAppCallback = false;
        // Both progress indicators are removed because the failing request may have shown either
        // one.
        removeProgressContent();
        removeProgressDialog();
    }

    // 输入支付密码--余额支付
    private void showPayPsdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入支付密码");
        View view = View.inflate(this, R.layout.dialog_paypsd, null);
        rectangleEditTextView = view.findViewById(R.id.etxt_paypsd);
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pay_pass = rectangleEditTextView.getText().toString().trim();
                // The text is trimmed first; anything shorter than six characters is rejected
                // without a request, and longer input is sent unchanged.
                if (pay_pass.length() < 6) {
                    showToast("请输入6位支付密码");
                } else {
                    showProgressDialog();
                    // Set just before the request so that the Flow/doPay response is handled as a
                    // completed balance payment, which deducts payTotal from the cached balance.
                    isBalanceOrAppCallback = true;
                    // Balance payment always uses Flow/doPay with channel "3", even for top-ups;
                    // for that type the response then ends with setResult.
                    flow.doPay(application.getUserInfo().get("m_id"), order_id, "3", pay_pass, PayAty.this);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
