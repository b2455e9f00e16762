/*
 * Extends ListView with a zero-height header that a drag opens and a fixed-height footer. The
 * touch handler resizes the header and, on release past refreshHeight, sets refreshing and calls
 * onRefresh. Both a footer click and reaching the end during a user scroll go through
 * startLoadMore, which sets loading. Each flag stays set until stopRefresh or stopLoadMore is
 * called, blocking repeat callbacks meanwhile.
 */
package com.lorvatro.jn100.tang.widget.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;

/**
 * ListView with a header row at position 0 that is pulled down to refresh, and a footer that
 * loads more when tapped or when a scroll reaches it while load-more is enabled (the default).
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	private final TextView header;
	private final TextView footer;
	/** 下拉超过此高度松手即刷新 */
	private final int refreshHeight;
	private OnListViewListener listViewListener;
	/**
	 * The list keeps itself registered as its own scroll listener and forwards both callbacks to
	 * this one.
	 */
	private OnScrollListener scrollListener;
	private boolean refreshing, loading, pullLoadEnable;
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * -1 means no press is being tracked, so a move without a preceding down adds nothing.
	 */
	private float lastY = -1;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshHeight));
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// super is needed because the overridden setOnScrollListener only stores an outside
		// listener.
		super.setOnScrollListener(this);
		setPullLoadEnable(true);
	}

	public void setOnListViewListener(OnListViewListener listener) {
		this.listViewListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	private static void setHeight(View v, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = height;
		v.setLayoutParams(lp);
	}

	private void setHeaderHeight(int height) {
		// Pushing up past zero clamps here, which collapses the header.
		height = Math.max(0, height);
		header.setText(refreshing ? R.string.listview_header_refreshing
				: height >= refreshHeight ? R.string.listview_header_release_refresh : R.string.listview_header_pull_refresh);
		setHeight(header, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Halving the finger movement opens the header at half speed: 120dp of drag reaches a
			// 60dp refreshHeight.
			float dy = lastY < 0 ? 0 : ev.getY() - lastY;
			lastY = ev.getY();
			int height = header.getLayoutParams().height;
			// The header only follows while the header row is at the top and the header is already
			// open or the drag goes down; returning true keeps the list from scrolling during that
			// drag.
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				setHeaderHeight((int) (height + dy / 2));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && header.getLayoutParams().height > 0) {
				// Without a listener a full pull just collapses; with one, the header stays at
				// refreshHeight until stopRefresh.
				if (header.getLayoutParams().height >= refreshHeight && listViewListener != null) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					listViewListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 结束刷新，收起头部 */
	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	/** 结束加载；hasMore 为 false 时底部显示已全部加载 */
	public void stopLoadMore(boolean hasMore) {
		loading = false;
		footer.setText(hasMore ? R.string.listview_footer_load_more : R.string.listview_footer_all_geted);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable && !loading) {
			footer.setText(R.string.listview_footer_load_more);
		}
		// Disabling hides the footer and gives it zero height while it stays in the list, and
		// leaves its text as it was.
		footer.setVisibility(enable ? VISIBLE : INVISIBLE);
		setHeight(footer, enable ? refreshHeight : 0);
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && listViewListener != null) {
			loading = true;
			footer.setText(R.string.listview_footer_loading);
			listViewListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滚动到底部时加载更多（布局时不触发）
		if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
