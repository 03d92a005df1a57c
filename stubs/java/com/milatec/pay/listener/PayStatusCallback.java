// Stand-in for the maker's payment SDK (com.milatec.pay, WeChat Pay/Alipay): told when a payment app
// reports a finished payment.
package com.milatec.pay.listener;

public interface PayStatusCallback {

    void callback();
}
