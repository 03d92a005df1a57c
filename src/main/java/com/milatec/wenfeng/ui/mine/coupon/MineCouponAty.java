/*
 * Shows the signed-in user's coupons as a paged list with pull-to-refresh and load-more. Every
 * request goes through Center.myCoupons with the member id and the page counter p. Every response
 * lands in onComplete, which replaces the rows on page 1 or appends them on later pages, then
 * stops both the refresh and load-more indicators. The adapter reads the shared list directly, so
 * changes appear only after notifyDataSetChanged. initialized must set center and m_id before
 * requestData, onRestart, onRefresh or onLoadMore can send a request.
 */
package com.milatec.wenfeng.ui.mine.coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.CouponFrameView;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.interfaces.Center;
import com.milatec.wenfeng.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的优惠券
 */
public class MineCouponAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Keys into each parsed coupon map; the adapter looks up the bound fields by these names.
     */
    public static final String COUPON_ID = "m_cpn_id";
    public static final String COUPON_MONEY = "face_value";
    public static final String COUPON_LIMIT = "use_condition";
    public static final String COUPON_NAME = "can_use";
    public static final String COUPON_END = "invalid_date";
    public static final String COUPON_STATUS = "status";

    @ViewInject(R.id.order_coupon_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;

    private CouponAdapter adapter;
    private Center center;

    /**
     * Rows read by the adapter. A page-1 response clears them and later pages append to them.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    private String m_id;
    /**
     * Page number of the latest request, starting at 1. onLoadMore raises it before sending, and
     * onComplete lowers it again when a later page comes back empty.
     */
    private int p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("优惠券");
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.setEmptyView(findViewById(R.id.order_coupon_empty));
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        adapter = new CouponAdapter();
        swipeToLoadRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen reloads page 1 behind a progress dialog. The page-1 response
        // clears the old rows, so the list matches the server again.
        showProgressDialog();
        p = 1;
        center.myCoupons(m_id, String.valueOf(p), this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_mine_coupon;
    }

    @Override
    protected void initialized() {
        center = new Center();
        // Member id of the signed-in user, sent with every coupon request.
        m_id = application.getUserInfo().get("m_id");
    }

    @Override
    protected void requestData() {
        // The first load shows the content-progress state rather than a dialog and asks for page
        // 1.
        showProgressContent();
        p = 1;
        center.myCoupons(m_id, String.valueOf(p), this);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        List<Map<String, String>> dataList = JSONUtils.parseDataToMapList(result);
        // On page 1 the old rows are dropped, so a refresh replaces them rather than duplicating
        // them. When a later page returns nothing, p steps back so the next load-more asks for
        // that page again. For example, with p at 3 and an empty reply, p returns to 2 and the
        // next onLoadMore requests 3.
        if (p == 1) {
            list.clear();
        } else if (ListUtils.isEmpty(dataList)) {
            p--;
            showToast("暂无更多数据");
        }
        list.addAll(dataList);

        adapter.notifyDataSetChanged();
        // Both indicators are stopped whatever started the request, because this one callback
        // serves the initial load, refresh and load-more.
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadMore();

        super.onComplete(params, result);
    }

    @Override
    public void onRefresh() {
        // Only the counter is reset here; onComplete clears the rows, so the old list stays
        // visible until page 1 arrives.
        p = 1;
        center.myCoupons(m_id, String.valueOf(p), this);
    }

    @Override
    public void onLoadMore() {
        p++;
        center.myCoupons(m_id, String.valueOf(p), this);
    }

    private class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MineCouponAty.this).inflate(R.layout.listitem_coupon, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The last row shows vOccupy and all other rows hide it. Both branches are needed
            // because holders are reused between positions.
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
            // used or expired flag image.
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
                // Fills the @ViewInject fields from the inflated item. Binding relies on this
                // having run first, because the holder fields are null until then.
                x.view().inject(this, itemView);
                // Applies AutoUtils sizing to the inflated item view.
                AutoUtils.autoSize(itemView);
            }
        }
    }

}
