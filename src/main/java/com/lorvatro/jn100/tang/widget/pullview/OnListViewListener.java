/*
 * Callbacks PullListView makes when a refresh or a next page starts.
 */
package com.lorvatro.jn100.tang.widget.pullview;

/** PullListView 的下拉刷新与加载更多回调 */
public interface OnListViewListener {
	void onRefresh();

	void onLoadMore();
}
