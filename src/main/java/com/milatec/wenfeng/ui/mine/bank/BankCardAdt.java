/*
 * Binds each bank card map from a list shared with the owning screen to a row showing the bank
 * name, a masked card number and the account holder name. Every row's delete view carries the row
 * position as its tag and uses one shared click listener. That listener can then find the card in
 * the same list by that index.
 */
package com.milatec.wenfeng.ui.mine.bank;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;

import com.milatec.wenfeng.R;
import com.zero.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 银行卡行：银行、卡号末四位、开户名；删除按钮的tag为行号
 */
public class BankCardAdt extends RecyclerView.Adapter<BankCardAdt.Holder> {

    /**
     * Held by reference, not copied, so rows the owner adds or removes show up after it calls
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> list;
    private View.OnClickListener deleteListener;

    public BankCardAdt(List<Map<String, String>> list, View.OnClickListener deleteListener) {
        this.list = list;
        this.deleteListener = deleteListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bank_card, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<String, String> map = list.get(position);
        String number = map.get("card_number");
        holder.tvBankName.setText(map.get("bank_name"));
        // Keeps only the last four characters: "6222021234567890" shows as "**** **** **** 7890".
        // A number shorter than four, such as "12", is shown whole, because Math.max turns the
        // start index of -2 into 0.
        holder.tvCardNumber.setText("**** **** **** " + number.substring(Math.max(0, number.length() - 4)));
        holder.tvOpenName.setText(map.get("open_name"));
        // The position at bind time; the listener casts this tag back to Integer to index the
        // shared list.
        holder.tvDelete.setTag(position);
        holder.tvDelete.setOnClickListener(deleteListener);
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    public class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tvBankName)
        TextView tvBankName;
        @ViewInject(R.id.tvCardNumber)
        TextView tvCardNumber;
        @ViewInject(R.id.tvOpenName)
        TextView tvOpenName;
        @ViewInject(R.id.tvDelete)
        TextView tvDelete;

        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
