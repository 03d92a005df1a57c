/*
 * Keeps the chosen index in choice, drawing that name in clr_red and the others in clr_deep_black.
 * notifyData moves the choice and redraws every row. The list is the caller's own object, so the
 * caller's changes show after a notify.
 */
package com.milatec.wenfeng.ui.classify;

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

/**
 * Sibling categories in ClassifyInfoAty's popup; the chosen one is marked, a tap calls checkItem.
 */
public class ClassifyInfoAdt extends RecyclerView.Adapter<ClassifyInfoAdt.ViewHolder> {

    private List<Map<String, String>> list;
    private int choice;
    private ClassifyInfoAty classifyInfoAty;

    public ClassifyInfoAdt(List<Map<String, String>> list, int choice, ClassifyInfoAty classifyInfoAty) {
        this.list = list;
        this.choice = choice;
        this.classifyInfoAty = classifyInfoAty;
    }

    public void notifyData(int choice) {
        this.choice = choice;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_classify_info, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvName.setText(list.get(position).get("name"));
        // Both colors are set on every bind, so a recycled row drops an old red mark.
        holder.tvName.setTextColor(classifyInfoAty.getResources().getColor(position == choice ? R.color.clr_red : R.color.clr_deep_black));
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, so it stays right if the
                // row has moved; it is NO_POSITION (-1) when the row currently has none.
                classifyInfoAty.checkItem(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row layout's root is itself the TextView.
            tvName = (TextView) itemView;
            AutoUtils.autoSize(itemView);
        }
    }
}
