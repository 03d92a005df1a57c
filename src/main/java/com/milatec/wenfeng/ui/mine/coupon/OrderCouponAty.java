/*
 * Lets the user pick a coupon for an order from a list handed in through the "coupons" intent
 * extra, then returns the choice as an activity result. initialized parses that extra into list,
 * and requestData sends nothing, so the shown coupons come from the intent. Tapping a coupon with
 * status "0" returns RESULT_OK with the coupon's id and face value. Confirming with the
 * order_coupon_unused box ticked returns RESULT_OK with status false; confirming with it unticked
 * just finishes. The adapter reads the list field on every call and toggles the bottom bar while
 * counting items.
 */
package com.milatec.wenfeng.ui.mine.coupon;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.CouponFrameView;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单优惠券
 */
public class OrderCouponAty extends BaseAty implements OnRefreshListener {

    /**
     * Keys into each coupon map. The values of COUPON_ID and COUPON_MONEY are also the extra names
     * sent back to the caller.
     */
    public static final String COUPON_ID = "m_cpn_id";
    public static final String COUPON_MONEY = "face_value";
    public static final String COUPON_LIMIT = "use_condition";
    public static final String COUPON_NAME = "can_use";
    public static final String COUPON_END = "invalid_date";
    public static final String COUPON_STATUS = "status";

    @ViewInject(R.id.order_coupon_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;
    @ViewInject(R.id.order_coupon_unused)
    private CheckBox checkBox;
    @ViewInject(R.id.order_coupon_bottom)
    private LinearLayout linearLayout;

    private CouponAdapter adapter;

    /**
     * Raw "coupons" extra as received from the caller.
     */
    private String coupons;

    /**
     * Coupons on offer. They are filled from the intent in initialized and replaced wholesale in
     * onComplete.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("使用优惠券");
        swipeToLoadRecyclerView.setEmptyView(findViewById(R.id.order_coupon_empty));
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only status "0" coupons can be picked; taps on rows with any other status do
                // nothing.
                if (StringUtils.equals(list.get(position).get(COUPON_STATUS), "0")) {
                    // The intent that started this activity is reused as the result. Its original
                    // extras, "coupons" included, therefore go back along with status true, the
                    // coupon id and its face value.
                    Intent intent = getIntent();
                    intent.putExtra("status", true);
                    intent.putExtra("m_cpn_id", list.get(position).get(COUPON_ID));
                    intent.putExtra("face_value", list.get(position).get(COUPON_MONEY));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        adapter = new CouponAdapter();
        swipeToLoadRecyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_order_coupon;
    }

    @Override
    protected void initialized() {
        coupons = getIntent().getStringExtra("coupons");
        list.clear();
        // Each parsed map is bound by the adapter through the COUPON_ keys, so the extra must
        // carry those field names.
        list.addAll(JSONUtils.parseKeyAndValueToMapList(coupons));
    }

    @Override
    protected void requestData() {
    }

    @Event(value = {
            R.id.order_coupon_sure,
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_coupon_sure:
                // When ticked, the result is RESULT_OK with status false and no coupon id. When
                // unticked, no result is set, so the caller gets Android's default RESULT_CANCELED
                // with no data.
                if (checkBox.isChecked()) {
                    Intent intent = getIntent();
                    intent.putExtra("status", false);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onComplete(RequestParams params, String result) {
        // The field is pointed at a new list rather than refilled. The adapter still sees it
        // because it reads list on every call instead of keeping its own reference.
        list = JSONUtils.parseDataToMapList(result);
        updateUI();
        super.onComplete(params, result);
    }

    private void updateUI() {
        adapter.notifyDataSetChanged();
        swipeToLoadRecyclerView.stopRefreshing();

    }

    private class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(OrderCouponAty.this).inflate(R.layout.listitem_coupon, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The last row shows vOccupy and every other row hides it; both branches matter
            // because holders are reused.
            if (position == ListUtils.getSize(list) - 1) {
                holder.vOccupy.setVisibility(View.VISIBLE);
            } else {
                holder.vOccupy.setVisibility(View.GONE);
            }
            Map<String, String> map = list.get(position);
            holder.tvMoney.setText(map.get(COUPON_MONEY));
            holder.tvLimit.setText("满" + map.get(COUPON_LIMIT) + "元可用");
            holder.tvName.setText(map.get(COUPON_NAME));
            holder.tvEnd.setText("有效期至：" + map.get(COUPON_END));
            // Status "0" draws an orange card with no flag. "1" and "2" draw a grey card with the
            // used or expired flag.
            if (StringUtils.equals(map.get(COUPON_STATUS), "0")) {
                holder.couponFrameView.setBackgroundColor(Color.parseColor("#FF8237"));
                holder.imgvFlag.setVisibility(View.GONE);
            } else if (StringUtils.equals(map.get(COUPON_STATUS), "1")) {
                holder.couponFrameView.setBackgroundColor(Color.parseColor("#CCCCCC"));
                holder.imgvFlag.setVisibility(View.VISIBLE);
                holder.imgvFlag.setImageResource(R.drawable.ic_coupon_used);
            } else if (StringUtils.equals(map.get(COUPON_STATUS), "2")) {
                holder.couponFrameView.setBackgroundColor(Color.parseColor("#CCCCCC"));
                holder.imgvFlag.setVisibility(View.VISIBLE);
                holder.imgvFlag.setImageResource(R.drawable.ic_coupon_expired);
            }
        }

        @Override
        public int getItemCount() {
            // RecyclerView calls this whenever it needs the size. The bottom bar therefore hides
            // as soon as list is empty and reappears once coupons are present.
            if (ListUtils.isEmpty(list)) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }
            return ListUtils.getSize(list);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.listitem_coupon_bg)
            private CouponFrameView couponFrameView;

            @ViewInject(R.id.listitem_coupon_money)
            public TextView tvMoney;
            @ViewInject(R.id.listitem_coupon_limit)
            public TextView tvLimit;
            @ViewInject(R.id.listitem_coupon_name)
            public TextView tvName;
            @ViewInject(R.id.listitem_coupon_end)
            public TextView tvEnd;
            @ViewInject(R.id.listitem_coupon_flag)
            private ImageView imgvFlag;
            @ViewInject(R.id.listitem_coupon_occupy)
            public View vOccupy;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the @ViewInject fields from the item view; onBindViewHolder depends on
                // them being set.
                x.view().inject(this, itemView);
                // Applies AutoUtils sizing to the inflated item view.
                AutoUtils.autoSize(itemView);
            }
        }
    }

}
