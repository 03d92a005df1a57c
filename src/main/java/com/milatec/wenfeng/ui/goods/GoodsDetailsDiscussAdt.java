/*
 * Shows discussion rows inside a BaseAdapter host by reusing DiscussAdt. The same list feeds both
 * adapters, and each getView asks DiscussAdt to create a holder, binds it to the position, and
 * returns its item view.
 */
package com.milatec.wenfeng.ui.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zero.android.common.util.ListUtils;

import java.util.List;
import java.util.Map;

/**
 * 商品详细 评论：DiscussAdt 的行，供 LinearListView 使用
 */
public class GoodsDetailsDiscussAdt extends BaseAdapter {

    private List<Map<String, String>> list;
    private DiscussAdt discussAdt;

    public GoodsDetailsDiscussAdt(List<Map<String, String>> list, Context context) {
        this.list = list;
        discussAdt = new DiscussAdt(list);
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
        // View type 0 is always requested and convertView is not reused, so each call builds a new
        // row through DiscussAdt.
        DiscussAdt.ViewHolder holder = discussAdt.onCreateViewHolder(parent, 0);
        discussAdt.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
