/*
 * Adapter for balance detail rows, where each row shows a record's note, amount and creation time
 * from its map.
 */
package com.milatec.wenfeng.ui.mine.wallet;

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
 * 余额明细
 */
public class WalletAdt extends RecyclerView.Adapter<WalletAdt.Holder> {

    /**
     * The adapter keeps the reference it is given, so the owning screen changes this list and then
     * notifies the adapter.
     */
    private List<Map<String, String>> list;

    public WalletAdt(List<Map<String, String>> list) {
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_wallet, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<String, String> data = list.get(position);
        holder.tvNote.setText(data.get("note"));
        // The amount is shown as the string it arrives as, with no formatting or sign added here.
        holder.tvAmounts.setText(data.get("amounts"));
        holder.tvDate.setText(data.get("create_time"));
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    class Holder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tvNote)
        private TextView tvNote;
        @ViewInject(R.id.tvAmounts)
        private TextView tvAmounts;
        @ViewInject(R.id.tvDate)
        private TextView tvDate;

        public Holder(View itemView) {
            super(itemView);
            // Injection has to run before any bind reads the three TextView fields, which stay
            // null until then.
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
