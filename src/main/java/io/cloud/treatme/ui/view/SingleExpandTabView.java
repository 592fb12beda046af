/*
 * A tab bar widget: a row of toggle buttons above a drop-down panel, which holds a string list and
 * a close strip. Clicking a button stores its index in currentItem, notifies the tab listener,
 * and, if the list has entries, tints that button and opens the panel. Picking a row reports the
 * string, writes it into the current button's label and hides the panel. Buttons must be added
 * through setButtons or addButton before any click, and the adapter reads the shared contents
 * list, so entries change only through setContentList.
 */
package io.cloud.treatme.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.cloud.treatme.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * The widget's own vertical layout holds the button bar, a divider and the panel. The widget also
 * serves as the click listener for every button.
 */
public class SingleExpandTabView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private RelativeLayout shrinkView;
	private LinearLayout toggleView;

	private ArrayList<ButtonView> toggles;
	/**
	 * Index into toggles of the last clicked button, starting at 0. setCurrentItem leaves it
	 * unchanged.
	 */
	private int currentItem;
	private OnTabSelectListener mOnTabSelectListener;

	public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
		mOnTabSelectListener = onTabSelectListener;
	}

	public interface OnTabSelectListener {
		public void onTabSelected(int position, SingleExpandTabView selectTabView);
	}

	private LinearLayout expandView;
	private ListView contentList;
	private float mDensity;
	private int mScreenWidth;

	private int mScreenHeight;
	private int mDensityDPI;

	private ContentAdapter adapter;
	/**
	 * The single list the adapter reads. setContentList copies new entries into it rather than
	 * replacing the reference.
	 */
	private ArrayList<String> contents = new ArrayList<String>();

	private OnContentSelectListener onContentSelected;

	public interface OnContentSelectListener {
		public void onContentSelected(String result);

	}

	public void setOnContentSelected(OnContentSelectListener onItemSelected) {
		onContentSelected = onItemSelected;
	}

	public SingleExpandTabView(Context context) {
		this(context, null);
	}

	public SingleExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Order matters: the density and screen height must be read before the bar and panel are
	 * sized, and the panel must exist before initView attaches listeners to its list and close
	 * strip.
	 */
	private void init(Context context) {
		mContext = context;
		setOrientation(VERTICAL);

		getDisplayValues();

		createToggleView();

		createExpandView();

		initView();

	}

	private void initView() {
		adapter = new ContentAdapter();
		contentList.setAdapter(adapter);
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (onContentSelected != null) {
					onContentSelected.onContentSelected(contents.get(position));
				}

				// The chosen string replaces the label of the button that opened the panel, so
				// toggles must already hold at least currentItem + 1 buttons.
				toggles.get(currentItem).textView.setText(contents.get(position));

				hideContent();

			}
		});

		shrinkView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideContent();

			}
		});
	}

	private void createExpandView() {
		expandView = new LinearLayout(mContext);
		expandView.setOrientation(VERTICAL);
		// The panel is half the screen height in pixels, e.g. 1920 px gives 960.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.5));

		// The list is added before the close strip, so the panel stacks, top to bottom: list,
		// divider, close strip, divider.
		createContentListView();

		createShrinkView();
		addView(expandView, params);

	}

	private void createShrinkView() {
		shrinkView = new RelativeLayout(mContext);
		shrinkView.setBackgroundColor(Color.WHITE);
		// Each dp value is multiplied by density and truncated, e.g. 5 dp at density 3.0 gives 15
		// px.
		shrinkView.setPadding(0, (int) (5 * mDensity), 0, (int) (5 * mDensity));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ImageView image = new ImageView(mContext);
		image.setImageResource(R.drawable.icon_close);
		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		shrinkView.addView(image, imageParam);

		expandView.addView(shrinkView, params);

		View divider = new View(mContext);
		divider.setBackgroundColor(Color.parseColor("#E7E7E7"));
		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (mDensity));
		expandView.addView(divider, dividerParams);
	}

	private void createContentListView() {
		contentList = new ListView(mContext);
		contentList.setBackgroundColor(Color.WHITE);
		// Zero height with weight 1 makes the list fill whatever panel height the strip and
		// dividers leave.
		LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		listParams.leftMargin = (int) (12 * mDensity);
		listParams.rightMargin = (int) (12 * mDensity);
		listParams.bottomMargin = (int) (12 * mDensity);
		expandView.addView(contentList, listParams);
		// The panel starts hidden and appears only through showCOntent.
		expandView.setVisibility(View.GONE);

		View divider = new View(mContext);
		divider.setBackgroundColor(Color.parseColor("#E7E7E7"));

		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (mDensity));
		expandView.addView(divider, dividerParams);
	}

	private void createToggleView() {
		toggleView = new LinearLayout(mContext);
		toggleView.setOrientation(HORIZONTAL);
		// The bar is 46 dp tall, e.g. 138 px at density 3.0.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (46 * mDensity));
		addView(toggleView, params);

		View divider = new View(mContext);
		divider.setBackgroundColor(Color.parseColor("#E7E7E7"));
		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (mDensity));
		addView(divider, dividerParams);

	}

	/**
	 * Density and screen size are read once, at construction.
	 */
	private void getDisplayValues() {
		DisplayMetrics dm = new DisplayMetrics();

		dm = getResources().getDisplayMetrics();

		mDensity = dm.density;
		mDensityDPI = dm.densityDpi;
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	@Override
	public void onClick(View view) {
		// Every button is visited. The clicked one is matched by its inner RelativeLayout, and all
		// the others are unchecked.
		for (ButtonView buttonView : toggles) {
			if (buttonView.getButtonView().equals(view)) {
				currentItem = toggles.indexOf(buttonView);
				if (mOnTabSelectListener != null) {
					mOnTabSelectListener.onTabSelected(currentItem, this);
				}
				// With an empty list, the clicked button is not tinted and the panel's visibility
				// is left as it was.
				if (contents != null && contents.size() > 0) {
					buttonView.setChecked(true);
					showCOntent();
				}
			} else {
				buttonView.setChecked(false);
			}
		}

	}

	/**
	 * All existing buttons are replaced, with no dividers. drawable needs at least texts.length
	 * rows, each with a normal icon at index 0 and a checked icon at index 1. One colors array,
	 * normal at 0 and checked at 1, is shared by every button.
	 */
	public void setButtons(String[] texts, final int[] colors, final Drawable[][] drawable) {
		if (toggles == null)
			toggles = new ArrayList<ButtonView>();
		toggles.clear();
		toggleView.removeAllViews();

		for (int x = 0; x < texts.length; x++) {
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			ButtonView view = new ButtonView(texts[x], colors, drawable[x]);
			toggleView.addView(view.layout, params);
			toggles.add(view);

		}

	}

	/**
	 * Appends without clearing. An optional 1 dp vertical divider, inset 10 dp top and bottom,
	 * follows the button. Dividers are not stored in toggles, so tab indices count buttons only.
	 */
	public void addButton(String text, final int[] colors, final Drawable[] drawable, boolean isDrawDivider) {
		if (toggles == null)
			toggles = new ArrayList<ButtonView>();

		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		ButtonView view = new ButtonView(text, colors, drawable);
		toggleView.addView(view.layout, params);
		toggles.add(view);

		if (isDrawDivider) {
			View divider = new View(mContext);
			divider.setBackgroundColor(Color.parseColor("#747474"));
			LayoutParams dividerParams = new LayoutParams((int) (mDensity), LayoutParams.MATCH_PARENT);
			dividerParams.topMargin = (int) (10 * mDensity);
			dividerParams.bottomMargin = (int) (10 * mDensity);
			toggleView.addView(divider, dividerParams);
		}

	}

	/**
	 * Entries are copied, so later changes to the caller's list are not seen until this is called
	 * again.
	 */
	public void setContentList(ArrayList<String> contents) {
		this.contents.clear();
		this.contents.addAll(contents);
		adapter.notifyDataSetChanged();
	}

	public void hideContent() {
		expandView.setVisibility(View.GONE);
	}

	public void showCOntent() {
		expandView.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the tint changes. An index at or past the end is ignored, and a negative index matches
	 * no button, so every button is unchecked.
	 */
	public void setCurrentItem(int index) {
		if (toggles != null && toggles.size() > index) {
			for (ButtonView buttonView : toggles) {
				if (toggles.indexOf(buttonView) == index) {
					buttonView.setChecked(true);
				} else {
					buttonView.setChecked(false);
				}
			}

		}

	}

	private class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contents.size();
		}

		@Override
		public Object getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, null);
				ViewHolder holder = new ViewHolder();

				convertView.setTag(holder);
			}

			// The text view is looked up on each bind, so the holder serves only as the tag.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv = (TextView) convertView.findViewById(android.R.id.text1);
			holder.tv.setText(contents.get(position));

			return convertView;
		}

		private class ViewHolder {
			TextView tv;
		}

	}

	public class ButtonView {
		private TextView textView;
		private ImageView image;
		private RelativeLayout buttonView;
		private int textViewId;
		private Drawable drawable[];
		private float textSize = 15;
		/**
		 * The constructor overwrites these defaults with the caller's colors.
		 */
		private int[] colors = { Color.parseColor("#727272"), Color.parseColor("#E8BF45") };
		private FrameLayout layout;

		public ButtonView(String text, final int[] colors, final Drawable[] drawable) {
			this.colors = colors;
			this.drawable = drawable;
			// nextInt gives a value from 0 up to 2131491, and zero is redrawn. The id only anchors
			// the icon's RIGHT_OF rule, which resolves among siblings in this button's own layout.
			do {
				textViewId = new Random().nextInt(2131492);
			} while (textViewId == 0);
			layout = new FrameLayout(mContext);
			buttonView = new RelativeLayout(mContext);
			buttonView.setPadding(0, (int) (5 * mDensity), 0, (int) (5 * mDensity));
			textView = new TextView(mContext);
			textView.setId(textViewId);
			image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER);
			// The unchecked look is drawable[0] painted solid in colors[0].
			image.setImageBitmap(getAlphaBitmap(drawable2Bitmap(drawable[0]), colors[0]));

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The label sits centered, and the icon hangs to its right with 6 dp on each side.
			imgParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
			imgParams.leftMargin = (int) (6 * mDensity);
			imgParams.rightMargin = (int) (6 * mDensity);
			imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
			buttonView.addView(image, imgParams);
			textView.setText(text);
			textView.setTextColor(colors[0]);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			buttonView.addView(textView, textParams);
			// onClick identifies the button by comparing the clicked view with this
			// RelativeLayout.
			buttonView.setOnClickListener(SingleExpandTabView.this);
			buttonView.setGravity(Gravity.CENTER);
			layout.addView(buttonView);

		}

		public int[] getColors() {
			return colors;
		}

		/**
		 * New colors are only stored. They show at the next setChecked call.
		 */
		public void setColors(final int[] colors) {
			this.colors = colors;
		}

		public float getTextSize() {
			return textSize;
		}

		public void setTextSize(float textSize) {
			this.textSize = textSize;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		}

		public Drawable[] getDrawables() {
			return drawable;
		}

		/**
		 * New icons are only stored. They show at the next setChecked call.
		 */
		public void setDrawables(final Drawable[] drawables) {
			this.drawable = drawables;
		}

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
		}

		public ImageView getImage() {
			return image;
		}

		public void setImage(ImageView image) {
			this.image = image;
		}

		public RelativeLayout getButtonView() {
			return buttonView;
		}

		public void setButtonView(RelativeLayout buttonView) {
			this.buttonView = buttonView;
		}

		/**
		 * Checked uses index 1 of both the icons and the colors, unchecked uses index 0, so both
		 * arrays need two entries.
		 */
		public void setChecked(boolean isCheck) {
			if (isCheck) {
				image.setImageBitmap(getAlphaBitmap(drawable2Bitmap(drawable[1]), colors[1]));
				textView.setTextColor(colors[1]);

			} else {
				image.setImageBitmap(getAlphaBitmap(drawable2Bitmap(drawable[0]), colors[0]));
				textView.setTextColor(colors[0]);
			}
		}

	}

	/**
	 * The icon's alpha mask is redrawn in one color onto a new ARGB bitmap of the same size. Its
	 * shape and transparency stay, and every visible pixel takes mColor.
	 */
	public static Bitmap getAlphaBitmap(Bitmap mBitmap, int mColor) {
		Bitmap mAlphaBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mAlphaBitmap);
		Paint mPaint = new Paint();
		mPaint.setColor(mColor);
		// 从原位图中提取透明区域
		Bitmap alphaBitmap = mBitmap.extractAlpha();
		// 在画布上绘制原位图的透明区域
		mCanvas.drawBitmap(alphaBitmap, 0, 0, mPaint);
		return mAlphaBitmap;
	}

	/**
	 * A BitmapDrawable returns its own bitmap. Any other drawable (a nine-patch, a vector or a
	 * shape) is drawn at its intrinsic size, as RGB_565 when opaque.
	 */
	public Bitmap drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// The drawable must report a positive intrinsic width and height, because createBitmap
			// rejects sizes of zero or less.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// Bounds must be set before draw, because a drawable paints only inside its bounds.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}
}
