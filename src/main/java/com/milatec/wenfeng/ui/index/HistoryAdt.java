/*
 * Shows saved search History entries in a plain list, one text row per entry holding its getText
 * value. Rows are inflated once and then reused through convertView.
 */
package com.milatec.wenfeng.ui.index;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.database.History;
import com.zero.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 搜索记录
 */
public class HistoryAdt extends BaseAdapter {

    private List<History> list;

    public HistoryAdt(List<History> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(list);
    }

    @Override
    public History getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of listitem_history must be a TextView, because the row itself is cast to one
        // to set the text. A recycled convertView is already inflated and sized, so only its text
        // changes.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_history, parent, false);
            AutoUtils.autoSize(convertView);
        }
        ((TextView) convertView).setText(getItem(position).getText());
        return convertView;
    }
}
