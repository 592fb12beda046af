/*
 * Wraps a ListView in a SwipeRefreshLayout: pulling down uses the parent's refresh, and a
 * load-more callback fires once the finger has moved up by at least the touch slop while the last
 * item is visible. Touch positions are recorded in dispatchTouchEvent and checked on finger up and
 * on every scroll. setLoading adds or removes a footer and blocks further loads until the caller
 * reports the load is done.
 */
package io.cloud.treatme.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.cloud.treatme.R;

/**
 * 下拉刷新，里面的ListView上拉到底时加载更多，加载中显示底部直到setLoading(false)
 */
public class SwipeRefresshListview extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * Minimum upward finger travel, in pixels, that counts as a pull-up.
	 */
	private int touchSlop;
	private ListView listView;
	private View footer;
	private OnLoadListener onLoadListener;
	private boolean isLoading;
	private float downY, lastY;

	public SwipeRefresshListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated once and reused for every load, already showing its progress bar and loading
		// text.
		footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footer.findViewById(R.id.xlistview_footer_progress).setVisibility(View.VISIBLE);
		((TextView) footer.findViewById(R.id.xlistview_footer_hint_tv)).setText("正在加载...");
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children are in place once layout runs, so the ListView is looked up here; the early
		// return makes later layouts cheap.
		findListView();
	}

	private void findListView() {
		if (listView != null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
				// Taking the list's scroll listener lets onScroll start a load when a fling ends
				// at the bottom; setting another scroll listener on that list afterwards replaces
				// this one.
				listView.setOnScrollListener(this);
				return;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates keep the values independent of the list's own scrolling.
			downY = ev.getRawY();
			lastY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			lastY = ev.getRawY();
			if (canLoad()) {
				load();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 手指上拉过、列表已到底、没有在刷新或加载 */
	private boolean canLoad() {
		// downY - lastY is positive when the finger moves up; going down at 800 and up at 760
		// gives 40, enough with a slop of 16.
		return onLoadListener != null && !isLoading && !isRefreshing() && listView != null
				&& downY - lastY >= touchSlop && isBottom();
	}

	private boolean isBottom() {
		ListAdapter adapter = listView.getAdapter();
		return adapter != null && adapter.getCount() > 0
				&& listView.getLastVisiblePosition() == adapter.getCount() - 1;
	}

	private void load() {
		// The flag is set before the callback so that a scroll triggered during onLoad cannot
		// start a second load.
		setLoading(true);
		onLoadListener.onLoad();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	/**
	 * Repeating the current value does nothing, and before the ListView is found only the flag is
	 * stored.
	 */
	public void setLoading(boolean loading) {
		findListView();
		if (listView == null || isLoading == loading) {
			isLoading = loading;
			return;
		}
		isLoading = loading;
		if (loading) {
			listView.addFooterView(footer, null, false);
		} else {
			listView.removeFooterView(footer);
			// Zeroing both positions makes the pull distance 0, so the next onScroll cannot start
			// another load from the old gesture.
			downY = 0;
			lastY = 0;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (canLoad()) {
			load();
		}
	}
}
