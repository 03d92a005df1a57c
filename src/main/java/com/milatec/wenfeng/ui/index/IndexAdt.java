/*
 * Binds the home page's section rows. Each row's "layout" field picks one of three item layouts,
 * and its "configure" field is a JSON list with one entry per picture, giving a "cover" image plus
 * a "target_rule" and "param" for the jump. Three image loaders differ only in their placeholder
 * drawables, and each binding picks one per picture slot. A click on a picture sends the matching
 * configure entry to `Constants.skipRule`.
 */
package com.milatec.wenfeng.ui.index;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.milatec.frame.image.ImageLoader;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.Constants;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页
 */
public class IndexAdt extends RecyclerView.Adapter<IndexAdt.ViewHolder>
{
    //Data
    private List<Map<String, String>> list;
    private Context context;
    //Interface
    private ImageLoader imageLoader;
    /**
     * Each loader uses the same drawable while loading and on failure, stretches with FIT_XY,
     * fades in and uses the memory cache; the suffix matches the placeholder drawable it uses.
     */
    private ImageLoader imageLoader_320_420;
    private ImageLoader imageLoader_430_210;
    private ImageLoader imageLoader_730_280;

    public IndexAdt(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;

        imageLoader_730_280 = new ImageLoader();
        ImageOptions options_730_280 = new ImageOptions.Builder()
                .setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.ic_default_730_280)
                .setFailureDrawableId(R.drawable.ic_default_730_280)
                .setUseMemCache(true)
                .build();
        imageLoader_730_280.setImageOptions(options_730_280);

        imageLoader_430_210 = new ImageLoader();
        ImageOptions options_430_210 = new ImageOptions.Builder()
                .setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.ic_default_430_210)
                .setFailureDrawableId(R.drawable.ic_default_430_210)
                .setUseMemCache(true)
                .build();
        imageLoader_430_210.setImageOptions(options_430_210);

        imageLoader_320_420 = new ImageLoader();
        ImageOptions options_320_420 = new ImageOptions.Builder()
                .setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.ic_default_320_420)
                .setFailureDrawableId(R.drawable.ic_default_320_420)
                .setUseMemCache(true)
                .build();
        imageLoader_320_420.setImageOptions(options_320_420);
    }

    @Override
    public IndexAdt.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // View type 1 inflates the type_four layout, 2 inflates type_one, and any other value
        // inflates type_three.
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_index_type_four, parent, false);
        }
        else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_index_type_one, parent, false);
        }
        else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_index_type_three, parent, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // The "layout" string is parsed each call, so "2" gives type 2; a missing or non-numeric
        // value makes `Integer.parseInt` throw `NumberFormatException`.
        return Integer.parseInt(list.get(position).get("layout"));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Parsed again on every bind and kept final so the click listeners below can read the same
        // entries.
        final ArrayList<Map<String, String>> configure = JSONUtils.parseKeyAndValueToMapList(list.get(position).get("configure"));
        switch (getItemViewType(position))
        {
            // Type 1 uses only the first entry, while type 2 and the default need at least three
            // entries; with fewer, `get(1)` or `get(2)` throws.
            case 1:
                imageLoader_730_280.disPlay(holder.imageView1, configure.get(0).get("cover"));
                break;
            // The first two slots use the 430x210 placeholder and the third uses 320x420.
            case 2:
                imageLoader_430_210.disPlay(holder.imageView1, configure.get(0).get("cover"));
                imageLoader_430_210.disPlay(holder.imageView2, configure.get(1).get("cover"));
                imageLoader_320_420.disPlay(holder.imageView3, configure.get(2).get("cover"));
                break;
            // This is the reverse of type 2: the first slot uses 320x420 and the other two use
            // 430x210.
            default:
                imageLoader_320_420.disPlay(holder.imageView1, configure.get(0).get("cover"));
                imageLoader_430_210.disPlay(holder.imageView2, configure.get(1).get("cover"));
                imageLoader_430_210.disPlay(holder.imageView3, configure.get(2).get("cover"));
                break;
        }

        // The spacer is hidden only under the last row; with 4 rows, position 3 gets GONE and
        // positions 0 to 2 get VISIBLE.
        holder.spacer.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        // Listeners are set again on every bind, so a recycled holder always jumps to its current
        // row's entries.
        holder.imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.skipRule(context, configure.get(0).get("target_rule"), configure.get(0).get("param"), false);
            }
        });
        // The null check covers layouts without this id, where injection leaves the field null;
        // the type 1 binding fills only `imageView1`.
        if(holder.imageView2!=null){
            holder.imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.skipRule(context, configure.get(1).get("target_rule"), configure.get(1).get("param"), false);
                }
            });
        }
        if(holder.imageView3!=null){
            holder.imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.skipRule(context, configure.get(2).get("target_rule"), configure.get(2).get("param"), false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        //ViewHolder
        @ViewInject(R.id.imageView1)
        public ImageView imageView1;
        @ViewInject(R.id.imageView2)
        public ImageView imageView2;
        @ViewInject(R.id.imageView3)
        public ImageView imageView3;
        @ViewInject(R.id.spacer)
        public Space spacer;

        /**
         * Views are injected by id from `itemView` and then scaled by `AutoUtils`, so both steps
         * must happen before any binding.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
