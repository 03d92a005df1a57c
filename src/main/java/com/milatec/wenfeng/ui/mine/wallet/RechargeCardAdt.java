/*
 * Binds recharge card rows in one of two modes, chosen by whether a see-code listener is given.
 * Without one, rows show the sale price and hide the see-code button. With one, rows show purchase
 * time and status, and the button carries its row position as a tag for the listener to read.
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
 * 充值卡行：可购买的卡（售价），或我的卡（购买时间与"查看卡密"，按钮的tag为行号）
 */
public class RechargeCardAdt extends RecyclerView.Adapter<RechargeCardAdt.Holder> {

    private List<Map<String, String>> list;
    private View.OnClickListener seeCodeListener;

    /**
     * seeCodeListener null: rows of cards for sale.
     */
    public RechargeCardAdt(List<Map<String, String>> list, View.OnClickListener seeCodeListener) {
        this.list = list;
        this.seeCodeListener = seeCodeListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_recharge_card, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<String, String> map = list.get(position);
        holder.tvName.setText(map.get("name"));
        holder.tvFaceValue.setText("面值 ¥" + map.get("face_value"));
        // The mode is fixed for each adapter instance, so a button hidden here never has to be
        // shown again in the same list.
        if (seeCodeListener == null) {
            holder.tvInfo.setText("售价 ¥" + map.get("price"));
            holder.tvSeeCode.setVisibility(View.GONE);
        } else {
            holder.tvInfo.setText(map.get("create_time") + "  " + map.get("status_name"));
            // The tag is an Integer position that MyRechargeCardAty casts back to index its own
            // list. It is set again on every bind, so a recycled view always carries its current
            // row.
            holder.tvSeeCode.setTag(position);
            holder.tvSeeCode.setOnClickListener(seeCodeListener);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    public class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tvName)
        TextView tvName;
        @ViewInject(R.id.tvFaceValue)
        TextView tvFaceValue;
        @ViewInject(R.id.tvInfo)
        TextView tvInfo;
        @ViewInject(R.id.tvSeeCode)
        TextView tvSeeCode;

        public Holder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject fields from itemView before AutoUtils scales the row.
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
