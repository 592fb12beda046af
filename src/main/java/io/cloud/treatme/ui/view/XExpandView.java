/*
 * An ExpandableListView that reuses XListView.Pull for the pull-down header and the tap-to-load
 * footer. Every public method forwards to that helper, and each touch goes to the helper before
 * the list's own handling. Its listener interface adds nothing, so one implementation serves both
 * views.
 */
package io.cloud.treatme.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 下拉刷新、点击底部加载更多的ExpandableListView，头部和底部同XListView
 */
public class XExpandView extends ExpandableListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	private XListView.Pull pull;

	public XExpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pull adds its header and footer in its constructor, so they are in place before any
		// adapter is set.
		pull = new XListView.Pull(this);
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

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		pull.onTouch(ev);
		return super.onTouchEvent(ev);
	}
}
