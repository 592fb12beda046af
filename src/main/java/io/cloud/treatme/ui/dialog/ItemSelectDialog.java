/*
 * Shows an array of strings as a list and reports the tapped item to a listener, closing the
 * dialog on a tap or on the confirm button. The constructor shows the dialog so onCreate binds the
 * views. One of the setViewData overloads must then supply the title, items and listener. Each
 * overload caps a long list's height and installs a SelectDialogAdapter, which uses endGray to
 * decide per row whether the row is clickable.
 */
package io.cloud.treatme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.Appclass;

public class ItemSelectDialog extends Dialog {

	private Context mContext;
	private TextView tvTitle, tvConfirm;
	private ListView listview;

	public ItemSelectDialog(Context context, int theme) {
		super(context, R.style.dialog_all_style);
		mContext = context;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog_item_select);
		tvTitle = (TextView) findViewById(R.id.item_select_dialog_title_tv);
		tvConfirm = (TextView) findViewById(R.id.item_select_dialog_confirm_tv);
		listview = (ListView) findViewById(R.id.item_select_dialog_listview);

		setCanceledOnTouchOutside(false);
	}

	public void setViewData(int title, final String[] array,
			final SelectStrListener listener) {
		// A title id of 0 keeps whatever title the layout already shows.
		if (title != 0)
			tvTitle.setText(title);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// More than seven items fixes the list height at 0.618 of the screen height so the list
		// scrolls; a 1920-pixel screen gives 1186. The cast needs the list view's parent in the
		// layout to be a LinearLayout.
		if (array.length > 7) {
			LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) listview.getLayoutParams();
			par.height = (int) (Appclass.screenHeight * 0.618f);
			listview.setLayoutParams(par);
		}
		// An endGray of 999 leaves every row below position 999 clickable.
		listview.setAdapter(new SelectDialogAdapter(array, listener, 999));
	}
	
	public void setViewData(int title, final String[] array,
			final SelectStrListener listener,int endGray) {
		if (title != 0)
			tvTitle.setText(title);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		if (array.length > 7) {
			LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) listview.getLayoutParams();
			par.height = (int) (Appclass.screenHeight * 0.618f);
			listview.setLayoutParams(par);
		}
		listview.setAdapter(new SelectDialogAdapter(array, listener, endGray));
	}
	
	/**
	 * Sets the title text directly, with no fallback for a null or empty string.
	 */
	public void setViewData(String title, final String[] array,
			final SelectStrListener listener) {
		tvTitle.setText(title);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		if (array.length > 7) {
			LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) listview.getLayoutParams();
			par.height = (int) (Appclass.screenHeight * 0.618f);
			listview.setLayoutParams(par);
		}
		listview.setAdapter(new SelectDialogAdapter(array,listener,999));
	}

	private class SelectDialogAdapter extends BaseAdapter {

		private SelectStrListener listener;
		private String[] array;
		// Items at or after this position are shown grayed out and not clickable
		private int endGray;

		public SelectDialogAdapter(String[] array, SelectStrListener listener,int endGray){
			this.array = array;
			this.listener = listener;
			this.endGray = endGray;
		}
		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, so each row gets
			// its background and listener set fresh.
			TextView tv = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.view_item_selec_item, null);
			tv.setText(array[position]);
			// With endGray 3 and five items, rows 0 to 2 get the white selector and report their
			// text. Rows 3 and 4 get the gray background and no click listener.
			if (position < endGray) {
				tv.setBackgroundResource(R.drawable.selector_item_white);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listener != null)
							listener.selectStr(array[position]);
						dismiss();
					}
				});
			}else
				tv.setBackgroundColor(mContext.getResources().getColor(R.color.gray_fliter));
			return tv;
		}

	}

	public interface SelectStrListener {
		public void selectStr(String item);
	}

}
