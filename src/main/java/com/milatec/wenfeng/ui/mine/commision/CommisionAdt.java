/*
 * Renders each withdrawal record map as a read-only row. Each row shows the target bank and card
 * number, the creation time with the status name, and the amount as a deduction. There is one view
 * type and there are no click listeners.
 */
package com.milatec.wenfeng.ui.mine.commision;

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
 * 提现记录行
 */
public class CommisionAdt extends RecyclerView.Adapter<CommisionAdt.Holder> {

    /**
     * Shared by reference with the owning screen, which clears and refills it.
     */
    private List<Map<String, String>> list;

    public CommisionAdt(List<Map<String, String>> list) {
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_commision, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<String, String> map = list.get(position);
        // The card number is shown as received, not masked. A missing key appears as the text
        // "null" through string concatenation.
        holder.tvBankName.setText("提现至" + map.get("bank_name") + " " + map.get("card_number"));
        holder.tvDate.setText(map.get("create_time") + "  " + map.get("status_name"));
        // The amount string is shown as sent, so "100.00" becomes "-¥100.00".
        holder.tvAmounts.setText("-¥" + map.get("amounts"));
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list on each layout pass.
        return ListUtils.getSize(list);
    }

    public class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tvBankName)
        TextView tvBankName;
        @ViewInject(R.id.tvDate)
        TextView tvDate;
        @ViewInject(R.id.tvAmounts)
        TextView tvAmounts;

        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
