/*
 * Binds logistics events, each a map with "context" and "time", into a vertical timeline for a
 * RecyclerView. The list is held by reference, so the owning activity edits it in place and calls
 * notifyDataSetChanged. Row styling depends only on position: the first row is highlighted, every
 * other row is grey, and the last row also shows a bottom view.
 */
package com.milatec.wenfeng.ui.mine.track;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;

import com.milatec.wenfeng.R;
import com.zero.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TrackDetailsAdt extends RecyclerView.Adapter<TrackDetailsAdt.Holder>{

    private List<Map<String, String>> list;

    public TrackDetailsAdt(List<Map<String, String>> list) {
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_track_details, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<String, String> data = list.get(position);
        holder.tvTitle.setText(data.get("context"));
        holder.tvDate.setText(data.get("time"));

        // viewBottom shows only on the last row. With 3 events, rows 0 and 1 hide it and row 2
        // shows it. A single event is both highlighted and given the bottom view.
        holder.viewBottom.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        // Row 0 gets the highlighted icon and red title, and its upper line is hidden while still
        // keeping its space. Later rows show the second top line and grey text. Both branches set
        // every styled view, because holders are recycled between positions.
        if(position == 0){
            holder.viewTopLine.setVisibility(View.INVISIBLE);
            holder.viewTopLine2.setVisibility(View.GONE);
            holder.ivFlag.setImageResource(R.drawable.icon_poit_opt);
            holder.tvTitle.setTextColor(Color.parseColor("#e50113"));
            holder.tvDate.setTextColor(Color.parseColor("#323232"));
        } else {
            holder.viewTopLine.setVisibility(View.GONE);
            holder.viewTopLine2.setVisibility(View.VISIBLE);
            holder.ivFlag.setImageResource(R.drawable.icon_poit);
            holder.tvTitle.setTextColor(Color.parseColor("#cccccc"));
            holder.tvDate.setTextColor(Color.parseColor("#cccccc"));
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    public Map<String,String> getItem(int position){
        return list.get(position);
    }

    class Holder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.tvTitle)
        private TextView tvTitle;
        @ViewInject(R.id.tvDate)
        private TextView tvDate;
        @ViewInject(R.id.viewTopLine)
        private View viewTopLine;
        @ViewInject(R.id.viewTopLine2)
        private View viewTopLine2;
        @ViewInject(R.id.viewBottom)
        private View viewBottom;
        @ViewInject(R.id.ivFlag)
        private ImageView ivFlag;

        public Holder(View itemView) {
            super(itemView);
            // xUtils fills the annotated fields from the item view here, so this must run before
            // onBindViewHolder uses them. AutoUtils then scales the row's sizes.
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
