/*
 * Adapter base class that pages list data in and fetches per-row images in the background for a
 * list view. The list view reports visible positions: initLoadImageQueue queues uncached visible
 * items, and startImageTaskQueue runs a LoadImageTask that polls them, calls doAction on each and
 * refreshes the list after every item. startLoadMore runs a LoadMoreTask that calls loadMoreItem
 * off the UI thread, appends the result, and sets mHasMoreData from how many items came back.
 * Loading, retry and network feedback go out through the optional ListViewStateListener.
 * Subclasses supply loadMoreItem, isItemCached and doAction.
 */
package com.tortanor.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.tortanor.music.core.BaseArrayAdapter;
import com.tortanor.music.util.ImageManager;
import com.galbeto.music.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.List;
import java.util.Queue;

/**
 * 
 * 实现自动加载的Adapter抽象子类 相对于每个ListView而言，都有对应的事件触发器，同样，这个Adapter类全面处理列表死的事件。
 *
 * @param <T> item类型
 */
public abstract class AutoLoadAdapter<T> extends BaseArrayAdapter<T> {

	/*
	 * 每页加载的数据项数量
	 */
    public static int ITEM_COUNT_PER_PAGE = 20;
    
    /**
     * Subclasses use this manager through loadImage.
     */
    public final ImageManager mImageManager;
    /**
     * Non-null only while a load-more task is pending; startLoadMore uses it as a second guard
     * beside isLoadingMore.
     */
    private LoadMoreTask mLoadMoreTask;
    private AutoLoadAdapter<T>.LoadImageTask mLoadImageTask;
    /**
     * Filled (initLoadImageQueue, enqueTask) and cleared (clearImageTaskQueue) on the UI thread and
     * polled by LoadImageTask in the background; the same queue object is handed to each task, so
     * clearing it also starves a task that is still running.
     */
    private final Queue<T> mLoadImageTaskQueue = new ConcurrentLinkedQueue<T>();
    /**
     * Starts true; it is cleared when a page comes back short or null, and the retry click in the
     * list view sets it again.
     */
    private boolean mHasMoreData = true;
    private ListViewStateListener mListViewStateListener;
    /**
     * Written only in AsyncTask callbacks that run on the UI thread. onPreExecute runs inside
     * execute(), so the flag is already set when startLoadMore returns.
     */
    private boolean isLoadingMore;
    
    private final String TAG = AutoLoadAdapter.class.getSimpleName();

    /*
     * 初始Adapter
     */
    public AutoLoadAdapter(Context context, ImageManager imageManager, List<T> apps) {

        // The resource id passed is 0; rows come from the subclass's views, not from a layout
        // given here.
        super(context, 0, apps);
        this.mImageManager = imageManager;
        // An initial list shorter than one page means the source is used up; with 20 per page, 12
        // items disables paging at once. A null list leaves paging on.
        if (apps != null && apps.size() < getItemCountPerPage()) {
            setHasMoreData(false);
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.mHasMoreData = hasMoreData;
    }

    /**
     * <pre>
     * 更新指定位置的元素
     * item.equals(getItem(position)条件
     * 必须满足!
     * </pre>
     */
    @SuppressWarnings("unchecked")
    public void updateItem(T item) {
        if (item != null) {
            int count = this.getCount();
            boolean isFound = false;
            for (int i = 0; i < count; i++) {
                // The search stops at the first equal element, so only that one is replaced.
                T tempcItem = getItem(i);
                if (tempcItem.equals(item)) {
                    isFound = true;
                    // Removing and reinserting at the same index i keeps the row in place but
                    // stores the passed instance, which may hold newer fields than the equal one
                    // it replaces.
                    this.remove(item);
                    this.insert(item, i);
                    break;
                }
            }
            if (isFound) {
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * <pre>
     * 移除旧元素并在末尾添加新元素
     * </pre>
     * 
     * @param old 旧版本
     * @param newItem 新版本
     */
    public void replaceItem(T old, T newItem) {
        if (old != null && newItem != null) {
            // The new item goes to the end of the list, not into the old item's slot; nothing
            // changes if either argument is null.
            this.remove(old);
            this.add(newItem);
            this.notifyDataSetChanged();
        }

    }

    /**
     * <pre>
     * 更新指定位置的元素
     * item 方法替换当前的Adapter中存在的数据内容
     * </pre>
     */
    public void updateItemAt(T item, int index) {
        if (item != null) {
            // An index out of range is ignored. Unlike updateItem, this method makes no
            // notifyDataSetChanged call of its own.
            if (index >= 0 && index < this.getCount()) {
                T oldItem = this.getItem(index);
                this.remove(oldItem);
                this.insert(item, index);
            }
        }

    }

    /**
     * <pre>
     * 加载更多数据
     * </pre>
     */
    public abstract List<T> loadMoreItem(int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /**
     * <pre>
     * 是否有更多的数据
     * </pre>
     */
    public boolean hasMoreData(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The base version ignores the positions and returns only the flag; an override can use
        // them to decide.
        return this.mHasMoreData;
    }

    /**
     * <pre>
     * ListView状态监听器,针对列表数据进行处理
     * </pre>
     * 
     * @param listViewStateListener 状态监听器
     */
    public void setListViewStateListener(ListViewStateListener listViewStateListener) {
        this.mListViewStateListener = listViewStateListener;

    }

    public int getItemCountPerPage() {

        // The value is static, so it is shared by every adapter instance.
        return ITEM_COUNT_PER_PAGE;
    }
    public void setAppCountPerPage(int counts) {
    	// Changes the page size for every AutoLoadAdapter, because the field is static.
    	ITEM_COUNT_PER_PAGE = counts;
    }
    /**
     * <pre>
     * 加载图片
     * </pre>
     * 
     * @param url 图片地址
     * @return 图片资源
     */
    public Bitmap loadImage(String url) {
        Bitmap bitmap = mImageManager.loadBitmapFromUrl(url);
        return bitmap;
    }

    // 处理第一次显示的图标 这个可能会被多次调用
    public void startImageTaskQueue() {
        Log.d(TAG, "start download icon image,download size=" + mLoadImageTaskQueue.size());
        // A new task starts on each call, and every task drains the same shared queue.
        // ConcurrentLinkedQueue.poll hands each item to at most one of them.
        mLoadImageTask = new LoadImageTask();
        mLoadImageTask.execute(mLoadImageTaskQueue);
    }
    /**
     * <pre>
     * 显示加载图示
     * </pre>
     */
    private void showLoadingView() {
        ListViewStateListener listViewStateListener = this.mListViewStateListener;
        if (listViewStateListener != null) {
            listViewStateListener.showLoadingView();
        }

    }

    /**
     * <pre>
     * 隐藏loading图示，此动作在任务完成之后
     * </pre>
     */
    private void hideLoadingView() {
        ListViewStateListener listViewStateListener = this.mListViewStateListener;
        if (listViewStateListener != null) {
            listViewStateListener.hideLoadingView();
        }

    }

    /**
     * <pre>
     * 显示重试的图示，任务失败，网络异常之后
     * </pre>
     */
    private void showRetryView() {
        ListViewStateListener listViewStateListener = this.mListViewStateListener;
        if (listViewStateListener != null) {
            listViewStateListener.showRetryView();
        }

    }

    private void notifyNetworkStateChange(boolean isAvailable) {
        ListViewStateListener listViewStateListener = this.mListViewStateListener;
        if (listViewStateListener != null) {
            listViewStateListener.onNetworkStateChange(isAvailable);
        }
    }

    /**
     * <pre>
     * 更新列表显示
     * </pre>
     */
    private void refreshAdapter() {
        this.notifyDataSetChanged();
    }

    /**
     * <pre>
     * 对图片队列进行加载，处理类似第一次显示等特性
     * </pre>
     * 
     * @param firstVisibleItem 第一项
     * @param visibleItemCount 显示项的个数
     */
    public void initLoadImageQueue(int firstVisibleItem, int visibleItemCount) {
        int count = this.getCount();
        // The range is cut at the item count: with firstVisibleItem 18, visibleItemCount 5 and 20
        // items, only positions 18 and 19 are checked.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            if (i < count) {

                T item = getItem(i);
                // The queue does not remove duplicates, so the same item can be queued again if
                // this runs before the earlier entry has been polled.
                if (!isItemCached(item)) {
                    enqueTask(item);
                }
            }
        }

    }

    /**
     * <pre>
     * 开始加载更多的数据
     * </pre>
     * 
     * @param firstVisibleItem 第一项
     * @param visibleItemCount 显示项的个数
     * @param totalItemCount 总共项的个数
     */
    public void startLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // A load already in flight makes repeated idle or selection events do nothing.
        if (this.isLoadingMore) {
            return;
        }

        if (hasMoreData(firstVisibleItem, visibleItemCount, totalItemCount) && mLoadMoreTask == null) {

            // The positions are captured now and passed to loadMoreItem on the background thread.
            mLoadMoreTask = new LoadMoreTask(firstVisibleItem, visibleItemCount, totalItemCount);
            mLoadMoreTask.execute();
        }
    }

    public void enqueTask(T bean) {
        this.mLoadImageTaskQueue.add(bean);
    }
    
    public void clearImageTaskQueue() {
    	mLoadImageTaskQueue.clear();
    }
    /**
     * <pre>
     * 将更多的数据合并到列表中
     * </pre>
     * 
     * @param moreList 更多的数据，为null时不做处理
     */
    private void mergeListData(List<T> moreList) {
        // Items are appended in order with add; a null result changes nothing.
        if (moreList != null) {

            int size = moreList.size();
            for (int i = 0; i < size; i++) {
                this.add(moreList.get(i));
            }
        }

    }

    /*
     * 判断当前项目是否已经存在缓冲
     */
    public abstract boolean isItemCached(T item);

    /*
     * 具体的下载操作，由具体的子类进行处理
     */
    public abstract boolean doAction(T item);

    /**
     * <pre>
     * 加载更多的任务
     * </pre>
     */
    @SuppressWarnings("rawtypes")
    private class LoadMoreTask extends AsyncTask<Void, Void, List<T>> {

        /**
         * Values from the moment the task was created, not from the list's current position.
         */
        private final int mFitstVisibleItem;
        private final int mVisibleItemCount;
        private final int mTotalItemCount;

        public LoadMoreTask(int fitstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.mFitstVisibleItem = fitstVisibleItem;
            this.mVisibleItemCount = visibleItemCount;
            this.mTotalItemCount = totalItemCount;
        }

        @Override
        protected void onPreExecute() {
            isLoadingMore = true;
            showLoadingView();
        }

        @Override
        protected List<T> doInBackground(Void... params) {

            // 开始加载列表
            List<T> moreItemList = loadMoreItem(this.mFitstVisibleItem, this.mVisibleItemCount, this.mTotalItemCount);
            return moreItemList;
        }

        @Override
        protected void onCancelled() {
            // Both guards are reset so that a later startLoadMore can start a new task.
            isLoadingMore = false;
            mLoadMoreTask = null;
            super.onCancelled();
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void onPostExecute(List<T> moreList) {

            // The loading footer is hidden before the retry footer may be shown, because the list
            // view's show methods add a footer only when none is present.
            hideLoadingView();
            mergeListData(moreList);
            refreshAdapter();
            if (moreList == null) {
                Log.d(TAG, "*****more list is null******");
                // Only a null result checks the network; the listener then learns whether any
                // network is connected.
                boolean isNetworkAvailable = isNetworkAvailable(getContext());
                showRetryView();
                notifyNetworkStateChange(isNetworkAvailable);
                // After a failure, paging stays off until something calls setHasMoreData(true), as
                // the list view's retry click does.
                setHasMoreData(false);
            } else if (moreList.size() < getItemCountPerPage()) {
                // 标记列表为没有更多的数据
                Log.d(TAG, "*****more list size less than 10******");
                // A short page ends paging: with a page size of 20, a page of 7 items means no
                // more data, while exactly 20 keeps paging on.
                setHasMoreData(false);

            } else {
                setHasMoreData(true);
            }
            isLoadingMore = false;
            mLoadMoreTask = null;
        }

    }

    /**
     * <pre>
     * 是否正在加载更多数据
     * </pre>
     */
    public boolean isLoadingMore() {
        return isLoadingMore;
        
    }

    /**
     * <pre>
     * 停止加载图片队列
     * </pre>
     */
    public void stopImageTaskQueue() {

        if (mLoadImageTask != null) {
            // 不中断正在处理的元素，当前元素处理完后停止处理队列
            mLoadImageTask.cancel(false);
        }
    }

    /**
     * <pre>
     * 检查网络是否畅通
     * </pre>
     */
    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // Returns true as soon as any network entry reports connected; a null manager, a null
            // array or no connected entry gives false.
            NetworkInfo[] netinfo = cm.getAllNetworkInfo();

            if (netinfo != null) {
                for (int i = 0; i < netinfo.length; i++) {
                    if (netinfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
	private class LoadImageTask extends AsyncTask<Queue<T>, T, Void> {

        @SuppressWarnings("unchecked")
		@Override
        protected Void doInBackground(Queue<T>... queueParams) {

            Queue<T> taskQueue = queueParams[0];
            if (taskQueue != null) {
                T bean;
                // The loop ends when the queue is empty or the task is cancelled. Items cleared
                // from the queue by the UI thread are never polled.
                while (!this.isCancelled() && (bean = taskQueue.poll()) != null) {
                    // doAction runs on the worker thread, and its boolean result is not used.
                    doAction(bean);
                    // The list is refreshed once per processed item on the UI thread, so images
                    // show one by one.
                    publishProgress(bean);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A later task may have taken the field; only this task's own reference is dropped.
            if (mLoadImageTask == this) {
                mLoadImageTask = null;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (mLoadImageTask == this) {
                mLoadImageTask = null;
            }
            super.onCancelled();
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void onProgressUpdate(T... progress) {
            Log.d(TAG, "refresh listview");
            refreshAdapter();
            super.onProgressUpdate(progress);
        }

    }

}
