/*
 * RecyclerView adapter for cart rows built from string maps with the keys cart_id, cover,
 * goods_name, price and number. It keeps no per-row state. Each bind reads the check mark from the
 * shared checkedIds set and gives the row's check box, minus and plus controls to the single
 * listener supplied by the owner. That owner updates the list or the set and then calls
 * notifyDataSetChanged.
 */
package com.milatec.wenfeng.ui.cart;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;

import com.milatec.frame.image.ImageLoader;
import com.milatec.wenfeng.R;
import com.zero.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 购物车列表适配器。勾选框、减、加按钮的 tag 是行位置，点击交给 onClickListener。
 */
public class CartAdt extends RecyclerView.Adapter<CartAdt.ViewHolder> {

    private List<Map<String, String>> list;
    /** 已勾选行的 cart_id，由 CartFgt 持有 */
    private Set<String> checkedIds;
    private View.OnClickListener onClickListener;
    private ImageLoader imageLoader = new ImageLoader();

    public CartAdt(List<Map<String, String>> list, Set<String> checkedIds, View.OnClickListener onClickListener) {
        this.list = list;
        this.checkedIds = checkedIds;
        this.onClickListener = onClickListener;
        // Covers use a square size from AutoUtils.getPercentWidthSize(160), one placeholder for
        // both loading and failure, stretching to fit, and the memory cache.
        imageLoader.setImageOptions(new ImageOptions.Builder()
                .setSize(AutoUtils.getPercentWidthSize(160), AutoUtils.getPercentWidthSize(160))
                .setLoadingDrawableId(R.drawable.ic_default_230_230)
                .setFailureDrawableId(R.drawable.ic_default_230_230)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setUseMemCache(true).build());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, String> data = list.get(position);
        // The checked state is read from the set on every bind, so a recycled row never keeps
        // another row's mark.
        holder.cbCheck.setChecked(checkedIds.contains(data.get("cart_id")));
        imageLoader.disPlay(holder.ivCover, data.get("cover"));
        holder.tvGoodsName.setText(data.get("goods_name"));
        holder.tvPrice.setText("¥" + data.get("price"));
        holder.tvNumber.setText(data.get("number"));
        for (View v : new View[]{holder.cbCheck, holder.tvReduce, holder.tvPlus}) {
            // The tag is this bind's position; the listener uses it to index the same list, so the
            // list must not change without a rebind.
            v.setTag(position);
            v.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.cbCheck)
        CheckBox cbCheck;
        @ViewInject(R.id.ivCover)
        ImageView ivCover;
        @ViewInject(R.id.tvGoodsName)
        TextView tvGoodsName;
        @ViewInject(R.id.tvPrice)
        TextView tvPrice;
        @ViewInject(R.id.tvReduce)
        TextView tvReduce;
        @ViewInject(R.id.tvNumber)
        TextView tvNumber;
        @ViewInject(R.id.tvPlus)
        TextView tvPlus;

        ViewHolder(View itemView) {
            super(itemView);
            // Binds the @ViewInject fields above to views inside this row.
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
