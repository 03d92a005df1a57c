/*
 * Shows a password in a centered dialog that is built on the first showCardPWD call and reused
 * afterwards, so later calls only replace the text and show it again. The dialog and its text view
 * are the shared state, and closeCardPWD relies on showCardPWD having run first.
 */
package com.milatec.wenfeng.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.milatec.wenfeng.R;
import com.zero.autolayout.utils.AutoUtils;

public class DialogUtil {
    private Dialog cardPWD;
    private TextView tvPWD;

    public void showCardPWD(Context context, String pwd, View.OnClickListener copyClickListener) {
        // Only the first call's context and copy listener are kept; those passed on later calls
        // are ignored.
        if (cardPWD == null) {
            cardPWD = new Dialog(context, R.style.unBindDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_cardpwd, null);
            tvPWD = view.findViewById(R.id.tvPWD);
            TextView tvCopy = view.findViewById(R.id.tvCopy);
            TextView tvSure = view.findViewById(R.id.tvSure);
            cardPWD.setContentView(view);
            Window dialogWindow = cardPWD.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            // The window size is AutoUtils percent scaling of 590 by 250.
            dialogWindow.setLayout(AutoUtils.getPercentWidthSize(590), AutoUtils.getPercentHeightSize(250));
            cardPWD.setCanceledOnTouchOutside(true);
            tvCopy.setOnClickListener(copyClickListener);
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cardPWD.dismiss();
                }
            });
        }
        tvPWD.setText(pwd);
        cardPWD.show();
    }

    public void closeCardPWD(){
        cardPWD.dismiss();
    }

}
