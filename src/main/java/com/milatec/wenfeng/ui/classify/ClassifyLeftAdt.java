/*
 * ListView adapter for the left column. Each row is a TextView showing a category name, and the
 * row at index choice gets the activated state and red text. notifyData moves that mark and
 * redraws.
 */
package com.milatec.wenfeng.ui.classify;

import android.content.Context;
import android.support.v4.app.Fragment;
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
 * Left category column; the chosen row is marked.
 */
public class ClassifyLeftAdt extends BaseAdapter {

    private List<Map<String, String>> typeList;
    private Context context;
    private int choice;

    public ClassifyLeftAdt(List<Map<String, String>> typeList, Fragment fragment, int choice) {
        this.typeList = typeList;
        // The context is taken from the fragment at construction, so the fragment must already be
        // attached to an activity.
        this.context = fragment.getActivity();
        this.choice = choice;
    }

    public void notifyData(int choice) {
        this.choice = choice;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_classify_type_left, parent, false);
            AutoUtils.autoSize(convertView);
        }
        TextView tvName = (TextView) convertView;
        tvName.setText(getItem(position).get("name"));
        // Activated state and color are both set on every call, so a recycled row never keeps the
        // mark from its old position.
        tvName.setActivated(position == choice);
        tvName.setTextColor(context.getResources().getColor(position == choice ? R.color.clr_red : R.color.clr_deep_black));
        return convertView;
    }
}
