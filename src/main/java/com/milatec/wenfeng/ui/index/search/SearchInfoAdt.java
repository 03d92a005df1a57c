/*
 * Binds goods maps to the cells of a two-column grid. Each cell shows a cover image, name, price
 * and a struck-through market price. Spacers and a top divider are toggled from the position so
 * the two columns and the first row get the right gaps. The add-to-cart button carries its
 * position as the view tag, so one listener supplied by the activity can find the goods item.
 * Images load through a single ImageLoader configured once in init().
 */
package com.milatec.wenfeng.ui.index.search;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;

import com.milatec.frame.image.ImageLoader;
import com.milatec.wenfeng.R;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索信息对应的适配器
 */
public class SearchInfoAdt extends RecyclerView.Adapter<SearchInfoAdt.ViewHolder> {

    private List<Map<String, String>> goodsList = new ArrayList<>();
    private View.OnClickListener onClickListener;
    /**
     * The list is kept by reference, so the owner changes it in place and then calls
     * notifyDataSetChanged. Without the listener argument, the add-cart buttons get a null click
     * listener.
     */
    public SearchInfoAdt(List<Map<String, String>> goodsList) {
        this.goodsList = goodsList;

        init();
    }
    public SearchInfoAdt(List<Map<String, String>> goodsList, View.OnClickListener onClickListener) {
        this.goodsList = goodsList;
        this.onClickListener = onClickListener;

        init();
    }

    private ImageLoader imageLoader;
    @Override
    public SearchInfoAdt.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_search_info, parent, false);
        return new ViewHolder(itemView);
    }

    private void init(){
        imageLoader = new ImageLoader();
        // Decodes covers at a square size of AutoUtils.getPercentWidthSize(320) on each side and
        // shows the same default drawable while loading and on failure. Images are stretched with
        // FIT_XY and cached in memory.
        ImageOptions options = new ImageOptions.Builder()
                                                .setSize(AutoUtils.getPercentWidthSize(320), AutoUtils.getPercentWidthSize(320))
                                                .setLoadingDrawableId(R.drawable.ic_default_230_230)
                                                . setFailureDrawableId(R.drawable.ic_default_230_230)
                                                . setFadeIn(true)
                                                . setImageScaleType(ImageView.ScaleType.FIT_XY)
                                                . setUseMemCache(true)
                                                . build();
        imageLoader.setImageOptions(options);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.dividerTop)
        public View dividerTop;
        @ViewInject(R.id.dividerLeft)
        public Space dividerLeft;
        @ViewInject(R.id.ivGoodsIcon)
        public ImageView ivGoodsIcon;
        @ViewInject(R.id.tvGoodsName)
        public TextView tvGoodsName;
        @ViewInject(R.id.tvGoodsPrice)
        public TextView tvGoodsPrice;
        @ViewInject(R.id.tvGoodsPriceOld)
        public TextView tvGoodsPriceOld;
        @ViewInject(R.id.dividerRight)
        public Space dividerRight;
        @ViewInject(R.id.ibtnAddCart)
        public ImageButton ibtnAddCart;



        public ViewHolder(View itemView) {
            super(itemView);
            // Fields must be injected before the strike-through line touches tvGoodsPriceOld.
            // setFlags replaces the paint's flags with only STRIKE_THRU_TEXT_FLAG.
            x.view().inject(this, itemView);
            //TextView添加中划线
            tvGoodsPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // Rescales the inflated cell's dimensions for the current screen.
            AutoUtils.autoSize(itemView);
        }
    }

    @Override
    public void onBindViewHolder(SearchInfoAdt.ViewHolder holder, int position) {
        Map<String, String> data = goodsList.get(position);
        // Positions 0 and 1 form the first row of the two-column grid, so only they get the top
        // divider. For example, position 3 is the right column of the second row: dividerTop is
        // gone, dividerLeft visible and dividerRight gone.
        holder.dividerTop.setVisibility(position <= 1 ? View.VISIBLE : View.GONE);
        holder.dividerLeft.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);//注意Space的id与想要 的位置对应
        holder.dividerRight.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);//注意Space的id与想要 的位置对应
        imageLoader.disPlay(holder.ivGoodsIcon, data.get("cover"));
        holder.tvGoodsName.setText(data.get("goods_name"));
        holder.tvGoodsPrice.setText(data.get("price"));
        // The currency sign is added to the old price only; price is shown as returned.
        holder.tvGoodsPriceOld.setText("¥" + data.get("market_price"));
        // The tag is the adapter position, which the activity's listener unboxes and uses to index
        // the same list.
        holder.ibtnAddCart.setTag(position);
        holder.ibtnAddCart.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(goodsList);
    }
}
