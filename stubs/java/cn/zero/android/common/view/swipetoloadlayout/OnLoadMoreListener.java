// Stands in for the common library's load-more listener (called when the list is scrolled or pulled up at its last item).
package cn.zero.android.common.view.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
