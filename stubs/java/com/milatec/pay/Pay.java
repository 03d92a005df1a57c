// Stand-in for the maker's payment SDK (com.milatec.pay, WeChat Pay/Alipay), a billing service: no
// payment app is reachable here, so a payment is never made and the callback is never called.
package com.milatec.pay;

import android.app.Activity;
import android.widget.Toast;

import com.milatec.pay.listener.PayStatusCallback;

public class Pay {

    private static PayStatusCallback payStatusCallback;

    /** Would hand the server's payment payload to the WeChat/Alipay app; here the payment stays unpaid. */
    public static void pay(Activity activity, String payload) {
        Toast.makeText(activity, "未安装支付客户端，支付未完成", Toast.LENGTH_SHORT).show();
    }

    public static void payStatusCallback(PayStatusCallback callback) {
        payStatusCallback = callback;
    }
}
