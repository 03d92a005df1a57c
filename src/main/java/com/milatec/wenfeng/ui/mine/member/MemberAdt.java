/*
 * Binds each invited member map to a row showing an avatar loaded from its "head" value, the
 * nickname and the registration time. Rows are read-only. One image loader with its default
 * options serves every row.
 */
package com.milatec.wenfeng.ui.mine.member;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;

import com.milatec.frame.image.ImageLoader;
import com.milatec.wenfeng.R;
import com.zero.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 会员行：头像、昵称、注册时间
 */
public class MemberAdt extends RecyclerView.Adapter<MemberAdt.Holder> {

    private List<Map<String, String>> list;
    /**
     * A single loader for all rows. No image options are set here, unlike the review screen.
     */
    private ImageLoader imageLoader = new ImageLoader();

    public MemberAdt(List<Map<String, String>> list) {
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_member, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<String, String> map = list.get(position);
        // Recycled holders get the image view re-pointed on every bind, so a row never keeps a
        // previous member's avatar.
        imageLoader.disPlay(holder.ivHead, map.get("head"));
        holder.tvNickname.setText(map.get("nickname"));
        holder.tvDate.setText(map.get("create_time"));
    }

    @Override
    public int getItemCount() {
        // The row count follows the list shared with MineMemberAty.
        return ListUtils.getSize(list);
    }

    public class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.ivHead)
        ImageView ivHead;
        @ViewInject(R.id.tvNickname)
        TextView tvNickname;
        @ViewInject(R.id.tvDate)
        TextView tvDate;

        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
