/*
 * List adapter for refund reasons, where each row is a TextView showing the map's "reason" value
 * and the row at index is marked as activated.
 */
package com.milatec.wenfeng.ui.mine.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;

import com.milatec.wenfeng.R;
import com.zero.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * 退款原因，选中项高亮
 */
public class RefundReasonAdt extends BaseAdapter {

    private List<Map<String, String>> list;
    /**
     * Position of the selected reason; a value that matches no row, such as -1, marks none.
     */
    private int index;

    public RefundReasonAdt(List<Map<String, String>> list, int index) {
        this.list = list;
        this.index = index;
    }

    /**
     * Changes the selection and redraws all rows, so the old row loses the activated state and the
     * new row gains it.
     */
    public void notifyData(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(list);
    }

    @Override
    public Map<String, String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_refund_reason, parent, false);
            AutoUtils.autoSize(convertView);
        }
        // The row layout's root must be a TextView, because the recycled view itself is cast and
        // filled.
        TextView tvReason = (TextView) convertView;
        tvReason.setText(list.get(position).get("reason"));
        tvReason.setActivated(position == index);
        return convertView;
    }
}
