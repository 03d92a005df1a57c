/*
 * ListView adapter for one group's child categories, built from maps with icon, name and
 * goods_cate_id. Each row binds through a Holder stored in its tag. A tap starts ClassifyInfoAty
 * and passes that row's goods_cate_id under the extra of the same name.
 */
package com.milatec.wenfeng.ui.classify;

import android.content.Context;
import android.content.Intent;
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
 * Child categories of one group: icon and name; a tap lists that category's goods.
 */
public class ClassifyRightItemAdt extends BaseAdapter {

    private List<Map<String, String>> list;
    private Context context;
    private ImageLoader imageLoader;

    public ClassifyRightItemAdt(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;

        imageLoader = new ImageLoader();
        // No fixed size is set here, unlike the cart lists; icons fade in, stretch to fit, and
        // share one placeholder for loading and failure.
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.ic_default_230_230)
                .setFailureDrawableId(R.drawable.ic_default_230_230)
                .setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setUseMemCache(true)
                .build();
        imageLoader.setImageOptions(options);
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
        // A new row is inflated once and its views are injected into a Holder kept as its tag;
        // recycled rows reuse that Holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_classify_item, parent, false);
            x.view().inject(holder, convertView);
            AutoUtils.autoSize(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Final so the click listener below can capture this position's map.
        final Map<String, String> data = getItem(position);
        imageLoader.disPlay(holder.ivIcon, data.get("icon"));
        holder.tvName.setText(data.get("name"));
        // The listener is replaced on every call, so a recycled row opens the category it now
        // shows, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row whose goods_cate_id is "12" opens ClassifyInfoAty with the string extra
                // goods_cate_id equal to "12".
                Intent intent = new Intent(context, ClassifyInfoAty.class);
                intent.putExtra("goods_cate_id", data.get("goods_cate_id"));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class Holder {
        @ViewInject(R.id.ivIcon)
        ImageView ivIcon;
        @ViewInject(R.id.tvName)
        TextView tvName;
    }
}
