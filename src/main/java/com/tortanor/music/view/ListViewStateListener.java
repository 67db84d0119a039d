/*
 * Callbacks the adapter uses to show list footer states and report network availability.
 */
package com.tortanor.music.view;

/*
 * 列表状态监听器，包括网络故障时的回调
 */
public interface ListViewStateListener {
	public void hideLoadingView();
	public void showLoadingView();
	public void hideRetryView();
	public void showRetryView();
	public void onNetworkStateChange(boolean isAvaliable);
}
