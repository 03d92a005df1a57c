/*
 * Lists category groups, with each row showing a group's name above a grid of its child
 * categories. Each bind parses the children from the row's "_child" JSON and gives the grid a new
 * ClassifyRightItemAdt. When there are children, a "全部" entry is put first; it carries the
 * parent's own goods_cate_id and icon, so that entry stands for the whole parent category.
 */
package com.milatec.wenfeng.ui.classify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.view.MeasureGridView;
import com.zero.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClassifyRightAdt extends BaseAdapter {

    List<Map<String, String>> typeList;
    Context context;

    public ClassifyRightAdt(List<Map<String, String>> typeList, Context context) {
        this.typeList = typeList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(typeList);
    }

    @Override
    public Map<String, String> getItem(int position) {
        return typeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Each row view is inflated once, its Holder fields are injected by xUtils, and its size
        // is adapted by AutoUtils; reused views bring back their Holder from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_classify_type_right, parent, false);
            x.view().inject(holder, convertView);
            AutoUtils.autoSize(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Map<String, String> data = getItem(position);
        holder.tvTitle.setText(data.get("name"));
        // The children are parsed again on every bind, so the "全部" entry is added to a new list
        // each time and never twice.
        List<Map<String, String>> childList = JSONUtils.parseKeyAndValueToMapList(data.get("_child"));
        // Rows without children get no "全部" entry, and their grid receives the empty result as it
        // is. With children A and B, the grid shows 全部, A, B.
        if (!ListUtils.isEmpty(childList)) {
            Map<String, String> all = new HashMap<>();
            all.put("goods_cate_id", data.get("goods_cate_id"));
            all.put("icon", data.get("icon"));
            all.put("name", "全部");
            childList.add(0, all);
        }
        holder.measureGridView.setAdapter(new ClassifyRightItemAdt(childList, context));
        return convertView;
    }

    class Holder {
        @ViewInject(R.id.tvTitle)
        TextView tvTitle;
        @ViewInject(R.id.measureGridView)
        MeasureGridView measureGridView;
    }
}
