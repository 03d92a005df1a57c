/*
 * Turns a text view into a countdown label: construction makes it unclickable and grey, each tick
 * shows the whole seconds left, and the finish restores its text, colour and clickability; the
 * caller still has to start the timer.
 */
package com.milatec.wenfeng.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {
    private TextView tvCode;

    public TimeCount(long millisInFuture, long countDownInterval,TextView tvCode) {
        super(millisInFuture, countDownInterval);
        this.tvCode=tvCode;
        tvCode.setClickable(false);
        tvCode.setTextColor(Color.parseColor("#656565"));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59999 ms shows 59.
        tvCode.setText(millisUntilFinished/1000+"s重新获取");
    }

    @Override
    public void onFinish() {
        tvCode.setTextColor(Color.parseColor("#e50113"));
        tvCode.setText("获取验证码");
        tvCode.setClickable(true);
    }
}
