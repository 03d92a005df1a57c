/*
 * Renders each address map as a row with contact, phone, full address and a default checkbox.
 * Clicks are not handled here. Four views per row get the row position as their tag and share the
 * caller's listener, which tells them apart by view id and looks the row up by tag.
 */
package com.milatec.wenfeng.ui.mine.address;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.wenfeng.R;
import com.zero.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 收货地址列表适配器。整行、默认、编辑、删除的 tag 是行位置，点击交给 onClickListener。
 */
public class AddressAdt extends RecyclerView.Adapter<AddressAdt.ViewHolder> {

    private List<Map<String, String>> list;
    private View.OnClickListener onClickListener;

    public AddressAdt(List<Map<String, String>> list, View.OnClickListener onClickListener) {
        this.list = list;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_address, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, String> data = list.get(position);
        // Contact and mobile share one line, separated by three tabs.
        holder.tvNameAndPhone.setText(data.get("contacts") + "\t\t\t" + data.get("mobile"));
        holder.tvAddress.setText(data.get("full_address"));
        // The box is checked only when is_default is "1", so each rebind resets it to the data
        // whatever the user tapped.
        holder.cbDefault.setChecked(StringUtils.equals(data.get("is_default"), "1"));
        // Tags hold the position at bind time, so the adapter must be notified after the list
        // changes or the tags point at old rows. For example, row 2 tags itemView, cbDefault,
        // tvEdit and tvDelete all with 2.
        for (View v : new View[]{holder.itemView, holder.cbDefault, holder.tvEdit, holder.tvDelete}) {
            v.setTag(position);
            v.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tvNameAndPhone)
        TextView tvNameAndPhone;
        @ViewInject(R.id.tvAddress)
        TextView tvAddress;
        @ViewInject(R.id.cbDefault)
        CheckBox cbDefault;
        @ViewInject(R.id.tvEdit)
        TextView tvEdit;
        @ViewInject(R.id.tvDelete)
        TextView tvDelete;

        ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
