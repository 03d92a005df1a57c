// Stands in for the common library's pull-to-refresh listener.
package cn.zero.android.common.view.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
