/*
 * A ListView with a pull-down refresh header and a footer that loads more when tapped, both run by
 * the nested Pull helper that XExpandView also uses. Touches go to Pull before the list's own
 * handling; Pull resizes the header as the finger drags and calls onRefresh or onLoadMore. The
 * caller must answer each call with stopRefresh or stopLoadMore, or with setNotMore once nothing
 * remains.
 */
package io.cloud.treatme.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.cloud.treatme.R;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private Pull pull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new Pull(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		pull.listener = listener;
	}

	public void stopRefresh() {
		pull.stopRefresh();
	}

	public void stopLoadMore() {
		pull.stopLoadMore();
	}

	/** 没有更多数据了 */
	public void setNotMore() {
		pull.setNotMore();
	}

	/** false时隐藏底部；true时底部重新显示并可加载 */
	public void setFooterInvi(boolean visible) {
		// Showing the footer again clears the no-more and loading states so taps load again;
		// hiding it leaves those flags as they are.
		if (visible) {
			pull.notMore = false;
			pull.stopLoadMore();
		}
		// Only the inner footer is hidden; its WRAP_CONTENT wrapper then shrinks to nothing.
		pull.footer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		pull.onTouch(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * 头部和底部：下拉超过头部高度松开后刷新，点击底部加载更多。XExpandView也用它
	 */
	static class Pull {
		private ListView list;
		private LinearLayout header;
		private TextView headerHint;
		private ProgressBar headerProgress;
		private int headerHeight;
		View footer;
		private TextView footerHint;
		private ProgressBar footerProgress;

		IXListViewListener listener;
		/**
		 * -1 means no gesture is in progress.
		 */
		private float lastY = -1;
		/**
		 * refreshing and loading block taps on the footer, and notMore keeps it on the no-more
		 * text.
		 */
		private boolean refreshing, loading, notMore;

		Pull(ListView list) {
			this.list = list;
			Context context = list.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);

			header = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
			headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_tv);
			headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progress);
			// The first child of the header layout needs a fixed height in its layout params; that
			// height is both the release threshold and the height held while refreshing.
			headerHeight = header.getChildAt(0).getLayoutParams().height;
			LinearLayout headerWrap = new LinearLayout(context);
			// The header starts at height 0 inside a wrapper, and its own layout-params height is
			// the visible height changed while dragging.
			headerWrap.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			// Added as not selectable, so the header is not treated as a clickable item.
			list.addHeaderView(headerWrap, null, false);

			footer = inflater.inflate(R.layout.xlistview_footer, null);
			footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_tv);
			footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progress);
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			LinearLayout footerWrap = new LinearLayout(context);
			footerWrap.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			list.addFooterView(footerWrap, null, false);
		}

		void onTouch(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A move with no earlier down takes the current position as its start, so its dy
				// is 0.
				if (lastY < 0) {
					lastY = ev.getRawY();
				}
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int height = getVisibleHeight();
				// Resizes the header only at the top of the list, and only when it is already open
				// or the finger moves down, so an upward drag can also shrink an open header.
				// Halving dy gives resistance: 120 pixels of finger travel open it 60.
				if (list.getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
					// 下拉有阻力，拉动距离的一半
					setVisibleHeight(height + (int) (dy / 2));
					if (!refreshing) {
						headerHint.setText(getVisibleHeight() > headerHeight ? "松开刷新数据" : "下拉刷新");
					}
					// Pins the first row while the header changes height, so the list itself does
					// not scroll.
					list.setSelection(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (getVisibleHeight() > 0) {
					// Releasing past the header height starts a refresh, and because refreshing is
					// then true the next line settles the header at its full height instead of
					// closing it.
					if (!refreshing && getVisibleHeight() > headerHeight) {
						startRefresh();
					}
					setVisibleHeight(refreshing ? headerHeight : 0);
				}
				break;
			}
		}

		private int getVisibleHeight() {
			return header.getLayoutParams().height;
		}

		private void setVisibleHeight(int height) {
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			// Negative heights from upward drags are clamped to 0.
			lp.height = Math.max(0, height);
			header.setLayoutParams(lp);
		}

		/** 刷新从第一页开始，底部恢复可加载 */
		private void startRefresh() {
			refreshing = true;
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText("正在刷新...");
			// A refresh starts again from the beginning, so the footer returns to its tap-to-load
			// state.
			notMore = false;
			loading = false;
			footer.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerHint.setText("点击加载更多");
			if (listener != null) {
				listener.onRefresh();
			}
		}

		void stopRefresh() {
			refreshing = false;
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("下拉刷新");
			setVisibleHeight(0);
		}

		private void startLoadMore() {
			// Ignores taps while loading, while refreshing, or after setNotMore.
			if (loading || notMore || refreshing) {
				return;
			}
			loading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}

		void stopLoadMore() {
			loading = false;
			footerProgress.setVisibility(View.GONE);
			// The text depends on notMore, which is why setNotMore sets the flag before calling
			// this.
			footerHint.setText(notMore ? "没有更多了" : "点击加载更多");
		}

		void setNotMore() {
			notMore = true;
			stopLoadMore();
		}
	}
}
