// Stands in for the common library's SwipeToLoadRecyclerView: a RecyclerView with pull-to-refresh, load-more when it is
// scrolled or pulled up at its last item, header and footer views around the app's adapter, an empty view and item
// clicks by data position.
package cn.zero.android.common.view.swipetoloadlayout.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SwipeToLoadRecyclerView extends FrameLayout {

    private static final int HEADER_TYPE = Integer.MIN_VALUE, FOOTER_TYPE = Integer.MIN_VALUE / 2;
    private final SwipeRefreshLayout swipe;
    private final RecyclerView recyclerView;
    private final List<View> headers = new ArrayList<>(), footers = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private View emptyView;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener onItemClickListener;
    private boolean loadingMore;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapper = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        @Override
        public int getItemCount() {
            return headers.size() + dataCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) return HEADER_TYPE + position;
            position -= headers.size();
            if (position < dataCount()) return adapter.getItemViewType(position);
            return FOOTER_TYPE + position - dataCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size())
                return new RecyclerView.ViewHolder(headers.get(viewType - HEADER_TYPE)) { };
            if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size())
                return new RecyclerView.ViewHolder(footers.get(viewType - FOOTER_TYPE)) { };
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            position -= headers.size();
            if (position < 0 || position >= dataCount()) return;
            adapter.onBindViewHolder(holder, position);
            if (onItemClickListener != null) holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition() - headers.size();
                    if (p >= 0 && p < dataCount()) onItemClickListener.onItemClick(v, p);
                }
            });
        }
    };

    public SwipeToLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipe = new SwipeRefreshLayout(context);
        swipe.setEnabled(false);
        recyclerView = new RecyclerView(context);
        swipe.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshListener.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0) loadMoreAtEnd();
            }
        });
        // A list at its end (or shorter than the screen) cannot scroll further: pulling it up asks for more too.
        final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private float downY;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
                else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && downY - e.getY() > slop) {
                    downY = Float.NaN;
                    loadMoreAtEnd();
                }
                return false;
            }
        });
    }

    private void loadMoreAtEnd() {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (loadingMore || swipe.isRefreshing() || onLoadMoreListener == null
                || lm.findLastVisibleItemPosition() != wrapper.getItemCount() - 1) return;
        loadingMore = true;
        onLoadMoreListener.onLoadMore();
    }

    private int dataCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
                updateEmptyView();
            }
        });
        recyclerView.setAdapter(wrapper);
        updateEmptyView();
    }

    public void addHeaderView(View view) {
        add(headers, view);
    }

    public void addFooterView(View view) {
        add(footers, view);
    }

    private void add(List<View> views, View view) {
        if (view.getLayoutParams() == null)
            view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        views.add(view);
        wrapper.notifyDataSetChanged();
    }

    /** Shown while the adapter has no items. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) emptyView.setVisibility(dataCount() == 0 ? VISIBLE : GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        swipe.setEnabled(listener != null);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Shows the refresh indicator and asks the listener for fresh data. */
    public void startRefreshing() {
        swipe.setRefreshing(true);
        onRefreshListener.onRefresh();
    }

    public void stopRefreshing() {
        swipe.setRefreshing(false);
    }

    public void stopLoadMore() {
        loadingMore = false;
    }
}
