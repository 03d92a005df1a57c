package com.milatec.wenfeng.ui.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 商品详细 评论
 */
public class GoodsDetailsDiscussAdt extends BaseAdapter {

    private List<Map<String, String>> list;
    private Context context;
    private ImageLoader imageLoader;

    public GoodsDetailsDiscussAdt(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;

        imageLoader = new ImageLoader();
        imageLoader.setImageOptions(new ImageOptions.Builder()
                .setCircular(true)
                .setLoadingDrawableId(R.drawable.icon_head)
                .setFailureDrawableId(R.drawable.icon_head)
                .setUseMemCache(true)
                .build());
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
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_discuss, parent, false);
            x.view().inject(holder, convertView);
            AutoUtils.autoSize(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Map<String, String> data = getItem(position);
        imageLoader.disPlay(holder.ivHead, data.get("head"));
        holder.tvNickname.setText(data.get("nickname"));
        holder.tvDate.setText(data.get("create_time"));
        holder.tvContent.setText(data.get("content"));
        return convertView;
    }

    class Holder {
        @ViewInject(R.id.ivHead)
        ImageView ivHead;
        @ViewInject(R.id.tvNickname)
        TextView tvNickname;
        @ViewInject(R.id.tvDate)
        TextView tvDate;
        @ViewInject(R.id.tvContent)
        TextView tvContent;
    }
}
