/*
 * Binds each order map to a row showing the order number, status name, paid total, a nested list
 * of its goods, and up to two action buttons. The text and visibility of the buttons depend on the
 * status code. Both buttons carry the row position as their tag and use listeners supplied by the
 * fragment, which picks the action from the order at that index. The same text can stand for
 * different statuses: the right button reads "确认收货" for both "3" and "7". Rows are inflated with
 * the fragment's activity as context.
 */
package com.milatec.wenfeng.ui.mine.order;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.FButton;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.ui.cart.CommodityAdapter;
import com.zero.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的订单：每行的商品、状态、实付款，左右按钮随状态变化（同 OrderDetailsAty 的 setButtonTypeAndText），
 * 按钮的 tag 为行号
 */
public class MyOrderAdt extends RecyclerView.Adapter<MyOrderAdt.Holder> {

    private List<Map<String, String>> list;
    private MyOrderFgt fragment;
    /**
     * leftListener serves every tvLeft and rightListener serves every fbtnRight; both are shared
     * by all rows.
     */
    private View.OnClickListener leftListener, rightListener;

    public MyOrderAdt(List<Map<String, String>> list, MyOrderFgt fragment, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        this.list = list;
        this.fragment = fragment;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.listitem_my_order, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<String, String> data = list.get(position);
        holder.tvOrderNumber.setText("订单编号：" + data.get("order_sn"));
        holder.tvOrderStatus.setText(data.get("status_name"));
        holder.tvTotal.setText("实付款：¥" + data.get("pay_amounts"));
        // A new goods adapter is built on each bind from the "goods_list" JSON string inside the
        // order.
        holder.linlvGoods.setAdapter(new CommodityAdapter(JSONUtils.parseKeyAndValueToMapList(data.get("goods_list"))));

        // Both buttons start hidden, so any status not listed below shows no buttons. Text is set
        // only on buttons that become visible, and hidden ones keep recycled text.
        int left = View.GONE, right = View.GONE;
        switch (data.get("status")) {
            case "1":// 待支付
                left = right = View.VISIBLE;
                holder.tvLeft.setText("取消订单");
                holder.fbtnRight.setText("去付款");
                break;
            case "2":// 待发货
                left = View.VISIBLE;
                holder.tvLeft.setText("申请退款");
                break;
            case "3":// 待收货
                left = right = View.VISIBLE;
                holder.tvLeft.setText("申请退款");
                holder.fbtnRight.setText("确认收货");
                break;
            case "4":// 已收货：未评价才显示去评价
                // Only the exact value "0" shows the review button; any other value leaves both
                // buttons hidden.
                if ("0".equals(data.get("is_comm"))) {
                    right = View.VISIBLE;
                    holder.fbtnRight.setText("去评价");
                }
                break;
            case "7":// 退款中
                left = right = View.VISIBLE;
                holder.tvLeft.setText("取消退款");
                holder.fbtnRight.setText("确认收货");
                break;
        }
        holder.tvLeft.setVisibility(left);
        holder.fbtnRight.setVisibility(right);
        // The bottom bar is hidden when both buttons are hidden, for example for status "4" with
        // is_comm "1".
        holder.linlayBottom.setVisibility(left == View.GONE && right == View.GONE ? View.GONE : View.VISIBLE);
        // The row position is set on every bind, so recycled views carry the index of the order
        // they now show.
        holder.tvLeft.setTag(position);
        holder.fbtnRight.setTag(position);
        holder.tvLeft.setOnClickListener(leftListener);
        holder.fbtnRight.setOnClickListener(rightListener);
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(list);
    }

    class Holder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tvOrderNumber)
        private TextView tvOrderNumber;
        @ViewInject(R.id.tvOrderStatus)
        private TextView tvOrderStatus;
        @ViewInject(R.id.linlvGoods)
        private LinearListView linlvGoods;
        @ViewInject(R.id.tvTotal)
        private TextView tvTotal;
        @ViewInject(R.id.linlayBottom)
        private LinearLayout linlayBottom;
        @ViewInject(R.id.tvLeftButton)
        private TextView tvLeft;
        @ViewInject(R.id.fbtnRightButton)
        private FButton fbtnRight;

        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
