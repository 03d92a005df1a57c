/*
 * Lists messages in a RecyclerView, each row showing subject and create_time. Tapping a row opens
 * MessageDetailsAty with that row's site_msg_id. The list is kept by reference and read by
 * position on each bind.
 */
package com.milatec.wenfeng.ui.mine;

import android.content.Context;
import android.content.Intent;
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
 * 消息列表
 */
public class MessageAdt extends RecyclerView.Adapter<MessageAdt.Holder> {

    private List<Map<String, String>> list;
    private Context context;

    public MessageAdt(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_message, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The map is final so the listener keeps the bound row's data; rebinding the holder
        // replaces both texts and the listener.
        final Map<String, String> data = list.get(position);
        holder.tvTitle.setText(data.get("subject"));
        holder.tvDate.setText(data.get("create_time"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent starts from the constructor's context, so that context has to be able
                // to start activities.
                Intent intent = new Intent(context, MessageDetailsAty.class);
                intent.putExtra("site_msg_id", data.get("site_msg_id"));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    class Holder extends RecyclerView.ViewHolder {

        /**
         * These fields can stay private: xUtils sets them during injection in the constructor, and
         * the outer adapter can read them because it is the enclosing class.
         */
        @ViewInject(R.id.tvTitle)
        private TextView tvTitle;
        @ViewInject(R.id.tvDate)
        private TextView tvDate;

        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
