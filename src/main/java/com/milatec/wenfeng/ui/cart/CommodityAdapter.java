/*
 * ListView adapter for order items from string maps. Each row shows a cover image, the goods name,
 * the price with a ¥ sign, and the quantity as "x" followed by the number. It holds the caller's
 * list, so the caller changes that list and then calls notifyDataSetChanged. Rows are recycled
 * through a Holder kept in each row's tag.
 */
package com.milatec.wenfeng.ui.cart;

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
 * 商品清单：图片、名称、价格、数量
 */
public class CommodityAdapter extends BaseAdapter {

    private List<Map<String, String>> list;
    private ImageLoader imageLoader;

    public CommodityAdapter(List<Map<String, String>> list) {
        this.list = list;

        imageLoader = new ImageLoader();
        // All covers share one option set: a square size from AutoUtils.getPercentWidthSize(160),
        // one placeholder for both loading and failure, stretching to fit, and the memory cache.
        imageLoader.setImageOptions(new ImageOptions.Builder()
                .setSize(AutoUtils.getPercentWidthSize(160), AutoUtils.getPercentWidthSize(160))
                .setLoadingDrawableId(R.drawable.ic_default_230_230)
                .setFailureDrawableId(R.drawable.ic_default_230_230)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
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
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated once, its views are bound into a Holder by xUtils injection, and
        // the Holder is stored as the tag; recycled rows reuse it.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_commodity, parent, false);
            x.view().inject(holder, convertView);
            AutoUtils.autoSize(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Map<String, String> data = getItem(position);
        // Every field is set on each call, so a recycled row shows only this position's data.
        imageLoader.disPlay(holder.ivGoodsIcon, data.get("cover"));
        holder.tvGoodsName.setText(data.get("goods_name"));
        holder.tvGoodsPrice.setText("¥" + data.get("price"));
        holder.tvGoodsNum.setText("x" + data.get("number"));
        return convertView;
    }

    class Holder {
        @ViewInject(R.id.ivGoodsIcon)
        ImageView ivGoodsIcon;
        @ViewInject(R.id.tvGoodsName)
        TextView tvGoodsName;
        @ViewInject(R.id.tvGoodsPrice)
        TextView tvGoodsPrice;
        @ViewInject(R.id.tvGoodsNum)
        TextView tvGoodsNum;
    }
}
