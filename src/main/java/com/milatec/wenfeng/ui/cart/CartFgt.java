/*
 * Shows the signed-in user's cart through CartAdt, which shares this fragment's list and
 * checkedIds objects. Tapping a check box recomputes the total; tapping minus or plus sends
 * Cart/updCart. Every change request ends in a reload of Cart/cartList, and that reload drops
 * checks for rows that are gone, redraws and asks for a new total. onComplete tells replies apart
 * by a substring of the request URI. When signed out, no request is made and a login panel shows
 * instead.
 */
package com.milatec.wenfeng.ui.cart;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.milatec.frame.config.Config;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.config.AppConfig;
import com.milatec.wenfeng.interfaces.Cart;
import com.milatec.wenfeng.ui.lar.LoginAty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 购物车（MainAty 的第三个标签）。每次显示时重新加载；勾选行的合计由 Cart/getTotal 计算。
 */
public class CartFgt extends BaseFragment {

	@ViewInject(R.id.rvCart)	RecyclerView rvCart;
	@ViewInject(R.id.tvEmpty)	TextView tvEmpty;
	@ViewInject(R.id.linlayLogin)	LinearLayout linlayLogin;
	@ViewInject(R.id.linlayBottom)	LinearLayout linlayBottom;
	@ViewInject(R.id.tvDelete)	TextView tvDelete;
	@ViewInject(R.id.tvTotal)	TextView tvTotal;

	private Cart cart;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Set<String> checkedIds = new HashSet<String>();
	private CartAdt cartAdt;

	private View.OnClickListener onRowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Map<String, String> data = list.get((int) v.getTag());
			String cart_id = data.get("cart_id");
			// The row comes from the position tag that CartAdt sets; number is the quantity string
			// and must parse as an int.
			int number = Integer.parseInt(data.get("number"));
			switch (v.getId()) {
			case R.id.cbCheck:
				// remove returns false when the id was not checked, so one call either unchecks
				// the row or, failing that, checks it.
				if (!checkedIds.remove(cart_id))
					checkedIds.add(cart_id);
				getTotal();
				break;
			case R.id.tvReduce:
				// The quantity never goes below 1 here: at 1 the minus does nothing. Plus has no
				// upper limit on this side.
				if (number > 1)
					updCart(cart_id, number - 1);
				break;
			case R.id.tvPlus:
				updCart(cart_id, number + 1);
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter gets these same list and set objects, so all later changes are made in place
		// and followed by notifyDataSetChanged.
		cartAdt = new CartAdt(list, checkedIds, onRowClickListener);
		rvCart.setLayoutManager(new LinearLayoutManager(getActivity()));
		rvCart.setAdapter(cartAdt);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MainAty switches tabs by hide and show, which does not resume fragments, so
		// onHiddenChanged handles tab switches; loading happens only while the fragment is both
		// visible and resumed.
		if (!isHidden())
			loadCart();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && isResumed())
			loadCart();
	}

	@Override protected int getLayoutResId() {return R.layout.fgt_cart;}

	@Override
	protected void initialized() {
		cart = new Cart();
	}

	@Override
	protected void requestData() {
	}

	private void loadCart() {
		boolean login = Config.isLogin();
		linlayLogin.setVisibility(login ? View.GONE : View.VISIBLE);
		tvDelete.setVisibility(login ? View.VISIBLE : View.GONE);
		if (login) {
			showProgressDialog();
			cart.cartList(application.getUserInfo().get("m_id"), this);
		} else {
			// When signed out, the list and checks are emptied locally with no request, so no
			// earlier cart stays on screen.
			list.clear();
			checkedIds.clear();
			showList();
		}
	}

	private void showList() {
		cartAdt.notifyDataSetChanged();
		boolean empty = ListUtils.isEmpty(list);
		tvEmpty.setVisibility(empty && Config.isLogin() ? View.VISIBLE : View.GONE);
		linlayBottom.setVisibility(empty ? View.GONE : View.VISIBLE);
		// The badge count is the sum of quantities, not of rows: rows with numbers 2 and 3 give 5.
		int count = 0;
		for (Map<String, String> data : list)
			count += Integer.parseInt(data.get("number"));
		AppConfig.setCartNum(count);
	}

	private void updCart(String cart_id, int number) {
		try {
			// Sends a one-element array such as [{"cart_id":"7","number":"3"}], with the number as
			// a string.
			JSONArray data = new JSONArray().put(new JSONObject().put("cart_id", cart_id).put("number", String.valueOf(number)));
			showProgressDialog();
			cart.updCart(application.getUserInfo().get("m_id"), data.toString(), this);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void getTotal() {
		// Rows are redrawn first so the check boxes match the set; an empty selection shows a zero
		// total with no request.
		cartAdt.notifyDataSetChanged();
		if (checkedIds.isEmpty()) {
			tvTotal.setText("合计：¥0.00");
		} else {
			showProgressDialog();
			cart.getTotal(application.getUserInfo().get("m_id"), checkedCartIds(), this);
		}
	}

	/** 勾选行的 cart_id，按列表顺序以逗号连接 */
	private String checkedCartIds() {
		StringBuilder ids = new StringBuilder();
		for (Map<String, String> data : list)
			if (checkedIds.contains(data.get("cart_id")))
				ids.append(ids.length() == 0 ? "" : ",").append(data.get("cart_id"));
		return ids.toString();
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		if (params.getUri().contains("Cart/cartList")) {
			list.clear();
			list.addAll(JSONUtils.parseDataToMapList(result));
			// 保留仍在列表中的勾选
			Set<String> ids = new HashSet<String>();
			for (Map<String, String> data : list)
				ids.add(data.get("cart_id"));
			// Keeps checks only for cart ids still present, so deleted rows leave the selection.
			checkedIds.retainAll(ids);
			showList();
			getTotal();
		} else if (params.getUri().contains("Cart/getTotal")) {
			tvTotal.setText("合计：¥" + JSONUtils.parseDataToMap(result).get("total"));
		} else if (params.getUri().contains("Cart/updCart")) {
			// The row is not patched locally; the cart is reloaded so the numbers shown are the
			// server's.
			cart.cartList(application.getUserInfo().get("m_id"), this);
		} else if (params.getUri().contains("Cart/delFromCart")) {
			showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
			cart.cartList(application.getUserInfo().get("m_id"), this);
		}
		super.onComplete(params, result);
	}

	@Event({R.id.tvDelete, R.id.tvSettle, R.id.tvLogin})
	private void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.tvLogin:
			startActivity(LoginAty.class, null);
			break;
		case R.id.tvDelete:
			if (checkedIds.isEmpty()) {
				showToast("请选择商品");
			} else {
				showProgressDialog();
				cart.delFromCart(application.getUserInfo().get("m_id"), checkedCartIds(), this);
			}
			break;
		case R.id.tvSettle:
			if (checkedIds.isEmpty()) {
				showToast("请选择商品");
			} else {
				Bundle bundle = new Bundle();
				// ConfirmOrderAty receives the checked ids as one comma-joined string under
				// "cart_ids".
				bundle.putString("cart_ids", checkedCartIds());
				startActivity(ConfirmOrderAty.class, bundle);
			}
			break;
		}
	}
}
