/*
 * ListView that drives an AutoLoadAdapter. onScroll records the visible range.
 * onScrollStateChanged empties and stops the image queue while the user scrolls, and when
 * scrolling stops it queues the visible uncached items, starts loading them and, at the bottom,
 * asks for more data. As the adapter's ListViewStateListener, it puts a loading or retry view in
 * the footer slot. A click on the retry view turns paging back on. setAdapter accepts only
 * AutoLoadAdapter instances.
 */
package com.tortanor.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 
 * AutoLoadListView 实现了listview的触发器和各种事件的监听的处理.
 *         该APP视具体情况，关键Listener的实现是核心代码。 
 */
@SuppressWarnings("rawtypes")
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener,
        AdapterView.OnItemSelectedListener, ListViewStateListener {

    /**
     * The last values passed to onScroll; they are 0 until the first onScroll callback.
     */
    private int mFitstVisibleItem;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private View mLoadingView;
    private View mRetryView;
    private AutoLoadAdapter mAdapter;
    private NetworkStateWatcher mNetworkStateWatcher;

    /**
     * <pre>
     * 网络状态的监听器，处理网络故障的异常时显示效果
     * </pre>
     */
    public interface NetworkStateWatcher {
        public void onNetworkStateChange(boolean isAvaliable);
    }

    public AutoLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoLoadListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.setOnScrollListener(this);
        this.setOnItemSelectedListener(this);
        this.setVerticalFadingEdgeEnabled(false);
        // With normal transcript mode, the list scrolls to new items at the bottom only when the
        // last row is already visible.
        this.setTranscriptMode(TRANSCRIPT_MODE_NORMAL);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AutoLoadAdapter adapter = this.mAdapter;

        // 当adpater中只有一页数据的时候退出滚动，
        // 也需要启动显示队列显示第一页图标
        if (adapter != null) {
            // Before any onScroll the stored range is 0 items long, so nothing is queued, but a
            // queue filled earlier still starts.
            adapter.initLoadImageQueue(this.mFitstVisibleItem, this.mVisibleItemCount);
            adapter.startImageTaskQueue();
        }
    }

    public void setNetworkStateWatcher(NetworkStateWatcher networkStateWatcher) {
        this.mNetworkStateWatcher = networkStateWatcher;
    }

    /**
     * <pre>
     * 添加加载更多的视图
     * </pre>
     * 
     * @param layoutResId 加载图示的布局id
     */
    public void addLoadingView(int layoutResId) {
        // The view is inflated with no parent, so it is only stored here and added as a footer
        // later.
        View view = LayoutInflater.from(this.getContext()).inflate(layoutResId, null);
        this.addLoadingView(view);
    }

    /**
     * <pre>
     * 添加加载更多的重试视图
     * </pre>
     * 
     * @param layoutResId 重试图示的布局id
     * @param onClickId 重试图示中响应点击事件的控件id
     */
    public void addRetryView(int layoutResId, int onClickId) {

        View v = LayoutInflater.from(this.getContext()).inflate(layoutResId, null);
        this.addRetryView(v, onClickId);
    }

    // <<<<<<OnScrollListener
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.mFitstVisibleItem = firstVisibleItem;
        this.mVisibleItemCount = visibleItemCount;
        this.mTotalItemCount = totalItemCount;
    }

    /**
     * <pre>
     * 列表停止滚动时加载可见项的图片，滚动时停止加载图片
     * </pre>
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        AutoLoadAdapter adapter = this.mAdapter;
        if (adapter != null) {
            if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                // 删除加载队列
                adapter.clearImageTaskQueue();
                adapter.stopImageTaskQueue();
            } else if (scrollState == SCROLL_STATE_IDLE) {
                adapter.initLoadImageQueue(this.mFitstVisibleItem, this.mVisibleItemCount);
                adapter.startImageTaskQueue();
                // 判断是否要进行加载更多
                if (this.isScrollToBottom()) {
                    adapter.startLoadMore(this.mFitstVisibleItem, this.mVisibleItemCount, this.mTotalItemCount);
                }
            }
        }

    }

    /*
     * 判断是否已滚动到列表底部
     */
    private boolean isScrollToBottom() {
        // 停下来的时候就应该进行更多的数据加载
        boolean isScrollToButtom = this.mFitstVisibleItem + this.mVisibleItemCount == this.getCount();
        return isScrollToButtom;
    }

    // 当设置适配器时，需要显示加载的图标

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter must not be null");
        }
        
        // 检查Adapter的类型
        if (!(adapter instanceof AutoLoadAdapter)) {
            throw new IllegalArgumentException("This adapter must be AutoLoadAdapter or the subclass of AutoLoadAdapter");
        }
        
        AutoLoadAdapter autoAdapter = (AutoLoadAdapter) adapter;

        // A footer is added around super.setAdapter and removed afterward, so the list starts with
        // its footer handling in place. The footer-count checks mean at most one of these views is
        // actually added.
        this.showLoadingView();
        this.showRetryView();
        super.setAdapter(autoAdapter);
        this.hideLoadingView();
        this.hideRetryView();
        autoAdapter.setListViewStateListener(this);
        // All current items are checked from position 0, not only the visible ones; 20 items means
        // 20 cache checks.
        autoAdapter.initLoadImageQueue(0, adapter.getCount());
        autoAdapter.startImageTaskQueue();
        // The field is set last, so scroll callbacks during super.setAdapter still see the
        // previous adapter.
        this.mAdapter = autoAdapter;
    }

    /**
     * <pre>
     * 在listview的尾部添加一个视图项目
     * </pre>
     * 
     * @param loadingView 尾部显示的加载信息
     */
    public void addLoadingView(View loadingView) {
        this.mLoadingView = loadingView;

    }

    /**
     * <pre>
     * 设置加载更多的重试视图
     * </pre>
     * 
     * @param v 重试视图
     * @param onClickId 重试视图中响应点击事件的控件id
     */
    public void addRetryView(View v, int onClickId) {
        if (v != null) {
            View clickView = v.findViewById(onClickId);
            if (clickView != null) {
                // The listener is attached only if the id resolves inside the view; otherwise the
                // retry view cannot be clicked.
                clickView.setOnClickListener(this.mRetryOnClickListener);
            }
        }
        
        this.mRetryView = v;

    }

    private final OnClickListener mRetryOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            AutoLoadAdapter adapter = AutoLoadListView.this.mAdapter;
            if (adapter != null) {
                // The flag must be set again because a failed load cleared it, and otherwise
                // startLoadMore would do nothing.
                adapter.setHasMoreData(true);
                AutoLoadListView.this.hideRetryView();
                adapter.startLoadMore(AutoLoadListView.this.mFitstVisibleItem, AutoLoadListView.this.mVisibleItemCount,
                        AutoLoadListView.this.mTotalItemCount);
            }
        }
    };

    /**
     * Calls to the one-argument form are dropped; this class adds footers itself through the
     * three-argument form, which is not overridden.
     */
    @Override
    public void addFooterView(View v) {
        // 不允许外部调用，只可以调用addLoadingView
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        AutoLoadAdapter adapter = this.mAdapter;
        // Selecting the last row, for example with a keypad, also starts loading more.
        if (position == this.getCount() - 1) {
            adapter.startLoadMore(this.mFitstVisibleItem, this.mVisibleItemCount, this.mTotalItemCount);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // ListViewStateListener的实现
    @Override
    public void hideLoadingView() {
        // The shared footer-count check means only one of the loading and retry views is ever in
        // the footer at a time.
        if (this.mLoadingView != null && this.getFooterViewsCount() > 0) {
            removeFooterView(this.mLoadingView);
        }
    }

    @Override
    public void showLoadingView() {
        if (this.mLoadingView != null && this.getFooterViewsCount() == 0) {
            this.addFooterView(this.mLoadingView, null, true);
            // Moves the selection to the last row so the new footer is visible.
            this.setSelection(this.getCount() - 1);
        }
    }

    @Override
    public void hideRetryView() {
        if (this.mRetryView != null && this.getFooterViewsCount() > 0) {
            removeFooterView(this.mRetryView);
        }
    }

    @Override
    public void showRetryView() {
        if (this.mRetryView != null && this.getFooterViewsCount() == 0) {
            this.addFooterView(this.mRetryView, null, true);
            this.setSelection(this.getCount() - 1);
        }
    }

    @Override
    public void onNetworkStateChange(boolean isAvaliable) {
        NetworkStateWatcher networkStateWatcher = this.mNetworkStateWatcher;
        if (networkStateWatcher != null) {
            networkStateWatcher.onNetworkStateChange(isAvaliable);
        }

    }

}
