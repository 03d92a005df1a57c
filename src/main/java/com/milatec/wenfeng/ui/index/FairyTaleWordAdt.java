/*
 * Lists topic goods in a RecyclerView. The constructor sets up one ImageLoader with fixed image
 * options, and onCreateViewHolder inflates a row whose fields xUtils injects. onBindViewHolder
 * then fills cover, name, price and market price from the map at that position. The list is held
 * by reference, so whoever changes it must notify this adapter.
 */
package com.milatec.wenfeng.ui.index;

import android.content.Context;
import android.graphics.Paint;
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
 * 专题商品列表
 */
public class FairyTaleWordAdt extends RecyclerView.Adapter<FairyTaleWordAdt.ViewHolder> {

    private List<Map<String, String>> list;
    private Context context;
    private ImageLoader imageLoader;

    public FairyTaleWordAdt(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;

        // Every cover shares these options: a 230 by 230 size in AutoUtils width units, the same
        // placeholder for loading and for failure, fade-in, stretching with FIT_XY, and memory
        // caching.
        imageLoader = new ImageLoader();
        ImageOptions options = new ImageOptions.Builder()
                .setSize(AutoUtils.getPercentWidthSize(230), AutoUtils.getPercentWidthSize(230))
                .setLoadingDrawableId(R.drawable.ic_default_230_230)
                .setFailureDrawableId(R.drawable.ic_default_230_230)
                .setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setUseMemCache(true)
                .build();
        imageLoader.setImageOptions(options);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_fairy_tale_word, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, String> data = list.get(position);
        imageLoader.disPlay(holder.ivGoodsIcon, data.get("cover"));
        holder.tvGoodsName.setText(data.get("goods_name"));
        // Both prices get a ¥ prefix; market_price goes into the view the holder strikes through
        // as the old price.
        holder.tvGoodsPrice.setText("¥" + data.get("price"));
        holder.tvGoodsPriceOld.setText("¥" + data.get("market_price"));
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.ivGoodsIcon)
        public ImageView ivGoodsIcon;
        @ViewInject(R.id.tvGoodsName)
        public TextView tvGoodsName;
        @ViewInject(R.id.tvGoodsPrice)
        public TextView tvGoodsPrice;
        @ViewInject(R.id.tvGoodsPriceOld)
        public TextView tvGoodsPriceOld;

        public ViewHolder(View itemView) {
            super(itemView);
            // Injection must come first: it fills the @ViewInject fields from itemView, and the
            // next line already uses tvGoodsPriceOld.
            x.view().inject(this, itemView);
            // This is done once per holder, so the strike-through stays on the old-price view
            // across every rebind.
            tvGoodsPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            AutoUtils.autoSize(itemView);
        }
    }
}
