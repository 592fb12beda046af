/*
 * A horizontal panel of one or two string lists: with hasParent, a parent list and a child list
 * share the width equally; without it, a single child list sits between 12dp side margins.
 * setParentData and setChildData each build a ContentAdapter and attach a click handler. The
 * handler passes the clicked position and text to the registered listener, then records the
 * position in currentParnet or currentChild. Screen density is read in init before any dp-based
 * size is computed, and each adapter picks its row layout from which list it serves and whether a
 * parent list exists.
 */
package org.jalnenex.expandtabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContentView extends LinearLayout {
	/**
	 * Fixed at construction; when false, parentList and parentAdapter are never created and
	 * setParentData returns early.
	 */
	private boolean hasParent;
	private ListView parentList;
	private ListView childList;
	private ContentAdapter parentAdapter;
	private ContentAdapter childAdapter;
	private Context mContext;

	/**
	 * Last parent position clicked or passed to setCurrentParnet; starts at 0.
	 */
	private int currentParnet;
	private int currentChild;

	private float mDensity;
	private int mScreenWidth;
	private int mScreenHeight; // 屏幕高度

	private OnParentItemSelectListener mParentItemSelectListener;
	private OnChildItemClickListener mChildItemClickListener;

	public ContentView(Context context, boolean hasParent) {
		this(context, null, hasParent);
	}

	public ContentView(Context context, AttributeSet attrs, boolean hasParent) {
		super(context, attrs);
		this.hasParent = hasParent;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Must run first, because mDensity feeds every dp conversion below; at density 2.0 the
		// 12dp margins become 24 px.
		getDisplayValues();

		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.WHITE);

		// A width of 0 with weight 1 and height -1 (MATCH_PARENT) gives each list an equal share
		// of the horizontal space.
		LayoutParams paramsNoMargin = new LayoutParams(0, -1, 1.0f);

		LayoutParams params = new LayoutParams(0, -1, 1.0f);
		params.rightMargin = (int) (12 * mDensity);
		params.leftMargin = (int) (12 * mDensity);

		if (hasParent) {
			parentList = new ListView(mContext);
			parentList.setCacheColorHint(Color.TRANSPARENT);
			parentList.setCacheColorHint(Color.TRANSPARENT);
			// Single choice mode is what lets setCurrentParnet mark one parent row as checked.
			parentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			parentList.setDivider(new ColorDrawable(Color.parseColor("#E1E1E1")));
			parentList.setDividerHeight((int) (1 * mDensity));
			parentList.setVerticalScrollBarEnabled(false);
			addView(parentList, paramsNoMargin);

			childList = new ListView(mContext);
			childList.setCacheColorHint(Color.TRANSPARENT);
			childList.setDivider(new ColorDrawable(Color.parseColor("#E1E1E1")));
			childList.setDividerHeight((int) (1 * mDensity));
			childList.setVerticalScrollBarEnabled(false);
			addView(childList, paramsNoMargin);
		} else {
			childList = new ListView(mContext);
			childList.setCacheColorHint(Color.TRANSPARENT);
			childList.setDivider(new ColorDrawable(Color.parseColor("#E1E1E1")));
			childList.setDividerHeight((int) (1 * mDensity));
			childList.setVerticalScrollBarEnabled(false);
			// In single-list mode the child list uses the margined params instead of
			// paramsNoMargin.
			addView(childList, params);

		}

	}

	public void setChildData(ArrayList<String> arr) {
		// A null or empty list is ignored, so the previous adapter and its rows stay on screen.
		if (arr == null || arr.size() < 1) {
			return;
		}
		// Each call builds a new adapter; childEvent reads childAdapter at click time, so it
		// reports text from the latest data.
		childAdapter = new ContentAdapter(mContext, arr, false);
		childList.setAdapter(childAdapter);
		childList.setOnItemClickListener(childEvent);
	}

	public void setParentData(ArrayList<String> arr) {
		if (!hasParent) {
			return;
		}
		if (arr == null || arr.size() < 1) {
			return;
		}
		parentAdapter = new ContentAdapter(mContext, arr, true);
		parentList.setAdapter(parentAdapter);
		parentList.setOnItemClickListener(parentEvent);
	}

	/**
	 * The listener runs before currentParnet is updated, so getCurrentParnet still returns the
	 * previous position inside the callback.
	 */
	private AdapterView.OnItemClickListener parentEvent = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (mParentItemSelectListener != null) {
				mParentItemSelectListener.onParentSelected(position, parentAdapter.getItem(position).toString());
			}
			currentParnet = position;
		}
	};

	/**
	 * As with parentEvent, currentChild still holds the previous position while onChildClicked
	 * runs.
	 */
	private AdapterView.OnItemClickListener childEvent = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mChildItemClickListener != null) {
				mChildItemClickListener.onChildClicked(position, childAdapter.getItem(position).toString());
			}
			currentChild = position;

		}
	};

	public void setParentItemSelectListener(OnParentItemSelectListener parentItemSelectListener) {
		this.mParentItemSelectListener = parentItemSelectListener;
	}

	public void setChildItemClickListener(OnChildItemClickListener childItemClickListener) {
		this.mChildItemClickListener = childItemClickListener;
	}

	/**
	 * A non-static inner class, so the constructor can read the outer hasParent to choose a row
	 * layout.
	 */
	public class ContentAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<String> dataSet;
		private boolean isParent;
		private int layoutId;

		public ContentAdapter(Context context, ArrayList<String> data, boolean isParent) {
			mContext = context;
			dataSet = data;
			this.isParent = isParent;

			// Parent rows use list_item_parent; child rows use list_item_child beside a parent
			// list and list_item when they stand alone.
			if (isParent) {
				layoutId = R.layout.list_item_parent;
			} else {
				if (hasParent) {
					layoutId = R.layout.list_item_child;
				} else {
					layoutId = R.layout.list_item;
				}

			}

		}

		@Override
		public int getCount() {
			return dataSet == null ? 0 : dataSet.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSet == null ? null : dataSet.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder viewholder;
			if (convertView == null) {
				// Rows are inflated only when no recycled view is offered; every layout used here
				// must contain a TextView with id text.
				convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
				viewholder = new Viewholder();
				viewholder.tv = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewholder);
			} else {
				// A recycled row carries its holder in the tag, so findViewById runs once per
				// inflated row.
				viewholder = (Viewholder) convertView.getTag();
			}

			viewholder.tv.setText(dataSet.get(position));

			return convertView;
		}

		private class Viewholder {
			TextView tv;
		}
	};

	public int getCurrentParnet() {
		return currentParnet;
	}

	/**
	 * This checks the row directly and does not go through parentEvent, so the parent listener is
	 * not notified.
	 */
	public void setCurrentParnet(int currentParnet) {
		this.currentParnet = currentParnet;
		parentList.setItemChecked(currentParnet, true);
	}

	public int getCurrentChild() {
		return currentChild;
	}

	/**
	 * Only stores the value; no child row is checked or highlighted.
	 */
	public void setCurrentChild(int currentChild) {
		this.currentChild = currentChild;
	}

	public interface OnChildItemClickListener {
		void onChildClicked(int position, String value);
	}

	public interface OnParentItemSelectListener {
		void onParentSelected(int position, String value);
	}

	public void getDisplayValues() {
		DisplayMetrics dm = new DisplayMetrics();
		// The new DisplayMetrics is replaced at once by the resources' own metrics, which supply
		// density and pixel size.
		dm = getResources().getDisplayMetrics();
		mDensity = dm.density;
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

}
