/*
 * RecyclerView adapter for goods reviews, built from maps with head, nickname, create_time and
 * content. Each ViewHolder binds its views by xUtils injection once, at creation. After that,
 * binding only copies the strings in, with create_time shown exactly as received.
 */
package com.milatec.wenfeng.ui.goods;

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

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商品评论列表
 */
public class DiscussAdt extends RecyclerView.Adapter<DiscussAdt.ViewHolder> {

    private List<Map<String, String>> list;
    private ImageLoader imageLoader;

    public DiscussAdt(List<Map<String, String>> list) {
        this.list = list;

        imageLoader = new ImageLoader();
        // Avatars are cropped to circles and fall back to icon_head while loading and on failure;
        // no size is set.
        imageLoader.setImageOptions(new ImageOptions.Builder()
                .setCircular(true)
                .setLoadingDrawableId(R.drawable.icon_head)
                .setFailureDrawableId(R.drawable.icon_head)
                .setUseMemCache(true)
                .build());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_discuss, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, String> data = list.get(position);
        // All four views are set on each bind, so recycled rows keep nothing from earlier reviews.
        imageLoader.disPlay(holder.ivHead, data.get("head"));
        holder.tvNickname.setText(data.get("nickname"));
        holder.tvDate.setText(data.get("create_time"));
        holder.tvContent.setText(data.get("content"));
    }

    @Override
    public int getItemCount() {
        // The count comes from ListUtils.getSize on the caller's list, which this adapter keeps as
        // given; the caller changes that list and then notifies.
        return ListUtils.getSize(list);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.ivHead)
        public ImageView ivHead;
        @ViewInject(R.id.tvNickname)
        public TextView tvNickname;
        @ViewInject(R.id.tvDate)
        public TextView tvDate;
        @ViewInject(R.id.tvContent)
        public TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
