/*
 * A tab bar with a drop-down panel: a row of toggle buttons 46dp high sits above a 1dp divider and
 * an expandLayout that starts at height 0. A click on a button reaches onClick, which checks that
 * button, unchecks the others and calls showExpandViewAnmi(true). That call stretches expandLayout
 * over the screen below the toggle row with a translucent backdrop and animates contentLayout from
 * 0 to half the screen height. Clicking the same tab again, the close strip or the backdrop
 * collapses it. The caller adds buttons with addButton, supplies panel content with
 * setConetntView, and hears of changes through OnTabSelectChangedListener. currentItem indexes
 * toggles and is shared by onClick, the close strip and the animation end handler.
 */
package org.jalnenex.expandtabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class ExpandTabView extends LinearLayout implements View.OnClickListener {

	private Context mContext;

	/**
	 * Stays null until the first addButton call; onClick, the close strip and the animation end
	 * handler all read it.
	 */
	private ArrayList<ButtonView> toggles;
	private ArrayList<View> toggleDividers = new ArrayList<View>();
	private LinearLayout toggleLayout;
	private LinearLayout expandLayout;
	private LinearLayout contentLayout;
	private RelativeLayout closeView;
	private LinearLayout contentViewLayout;
	private View customView;

	/**
	 * Index into toggles of the tab the panel belongs to; starts at 0.
	 */
	private int currentItem;
	private float mDensity;
	private int mScreenWidth;
	private int mScreenHeight; // 屏幕高度

	/**
	 * While false, showExpandViewAnmi does nothing.
	 */
	private boolean isAnimEnd = true;

	private OnTabSelectChangedListener onTabSelectChangedListener;

	public ExpandTabView(Context context) {
		this(context, null);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init must come first, because density and screen height size every view built in
		// createViews.
		init(context);
		createViews();
	}

	private void init(Context context) {
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		getDisplayValues();
	}

	public void getDisplayValues() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		mDensity = dm.density;
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	private void createViews() {
		createToggleView();
	}

	private void createToggleView() {
		toggleLayout = new LinearLayout(mContext);
		toggleLayout.setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams params = new LayoutParams(-1, (int) (46 * mDensity));
		addView(toggleLayout, params);

		// 分割线
		View divider = new View(mContext);
		divider.setBackgroundColor(Color.parseColor("#E7E7E7"));

		LayoutParams dividerParams = new LayoutParams(-1, (int) (1 * mDensity));
		addView(divider, dividerParams);
		// Called here so expandLayout is added after the toggle row and its divider, placing it
		// below them in this vertical layout.
		createExpandView();

	}

	private void createExpandView() {
		expandLayout = new LinearLayout(mContext);
		expandLayout.setOrientation(LinearLayout.VERTICAL);
		expandLayout.setBackgroundColor(Color.parseColor("#33000000"));

		// Collapses only when expandLayout has exactly the open height that showExpandViewAnmi
		// sets; returning true consumes every touch on the backdrop, so views behind it never
		// receive them.
		expandLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ViewGroup.LayoutParams lp = expandLayout.getLayoutParams();
				if (lp.height == mScreenHeight - toggleLayout.getHeight()) {
					showExpandViewAnmi(false);
				}
				return true;
			}
		});

		// contentLayout must exist before createCloseView adds the close strip into it, and the
		// content area added inside createContentView ends up above the strip.
		createContentView();
		createCloseView();

		// Height 0 keeps the panel hidden until the first open.
		LayoutParams params = new LayoutParams(-1, 0);
		addView(expandLayout, params);
	}

	private void createCloseView() {
		closeView = new RelativeLayout(mContext);
		closeView.setBackgroundColor(Color.WHITE);

		ImageView image = new ImageView(mContext);
		image.setImageResource(R.drawable.icon_close);

		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		closeView.setPadding((int) (5*mDensity), (int) (5*mDensity), (int) (5*mDensity), (int) (5*mDensity));
		closeView.addView(image, imageParams);

		// Height 0 with weight 1 gives the close strip whatever height contentLayout has left
		// after the content area and the two dividers.
		LayoutParams params = new LayoutParams(-1, 0, 1.0f);
		contentLayout.addView(closeView, params);

		// 分割线
		View divider = new View(mContext);
		divider.setBackgroundColor(Color.parseColor("#E7E7E7"));
		LayoutParams dividerParams = new LayoutParams(-1, (int)(1*mDensity));
		contentLayout.addView(divider, dividerParams);

		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapses the panel, unchecks the current tab and reports it as unchecked.
				showExpandViewAnmi(false);
				toggles.get(currentItem).setChecked(false);
				if (onTabSelectChangedListener != null) {
					onTabSelectChangedListener.onTabSelectChanged(currentItem, false);
				}
			}
		});

	}

	private void createContentView() {
		contentLayout = new LinearLayout(mContext);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Touches that reach contentLayout itself, not a child that handles them, also collapse an
		// open panel.
		contentLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ViewGroup.LayoutParams lp = expandLayout.getLayoutParams();
				if (lp.height == mScreenHeight - toggleLayout.getHeight()) {
					showExpandViewAnmi(false);
				}
				return true;
			}
		});

		// contentLayout starts at height 0; ExpandAnimation writes its height on every frame.
		LayoutParams params = new LayoutParams(-1, 0);
		createContentViewLayout();
		expandLayout.addView(contentLayout, params);
	}

	private void createContentViewLayout() {
		contentViewLayout = new LinearLayout(mContext);
		contentViewLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setBackgroundColor(Color.WHITE);

		// The content area is fixed at 46% of screen height while contentLayout opens to 50%; on a
		// 1000 px screen at density 2 that leaves 500 - 460 - 4 = 36 px for the close strip.
		LayoutParams params = new LayoutParams(-1, (int) (mScreenHeight * 0.46));
		contentLayout.addView(contentViewLayout, params);

		// 分割线
		View divider = new View(mContext);
		divider.setBackgroundColor(Color.parseColor("#E7E7E7"));
		LayoutParams dividerParams = new LayoutParams(-1, (int) (1 * mDensity));
		contentLayout.addView(divider, dividerParams);
	}

	/**
	 * textColors and images are read at index 0 (unchecked) and index 1 (checked) by setChecked,
	 * so each needs at least two entries. Each button gets equal weight in the row; an optional
	 * divider follows it and is tracked for hideToggleDividers and showToggleDividers.
	 */
	public void addButton(String title, int[] textColors, Drawable[] images, boolean isDrawDivider) {
		ButtonView button = new ButtonView(title, textColors, images);
		LayoutParams params = new LayoutParams(0, -1, 1.0f);
		toggleLayout.addView(button.layout, params);
		if (toggles == null) {
			toggles = new ArrayList<ButtonView>();
		}
		toggles.add(button);

		if (isDrawDivider) {
			// divider
			View divider = new View(mContext);
			divider.setBackgroundColor(Color.parseColor("#747474"));
			LayoutParams dividerParams = new LayoutParams((int) (1 * mDensity), LayoutParams.MATCH_PARENT);
			dividerParams.topMargin = (int) (10 * mDensity);
			dividerParams.bottomMargin = (int) (10 * mDensity);
			toggleLayout.addView(divider, dividerParams);
			toggleDividers.add(divider);
		}
	}

	/**
	 * Replaces any earlier content and keeps a reference for getCustomView.
	 */
	public void setConetntView(View view) {
		customView = view;
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view);
	}

	/**
	 * index counts buttons in the order addButton added them.
	 */
	public void setTitle(int index, String title) {
		toggles.get(index).textView.setText(title);
	}

	public void hideToggleDividers() {
		for (View view : toggleDividers) {
			view.setVisibility(View.GONE);
		}
	}

	public void showToggleDividers() {
		for (View view : toggleDividers) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 动画效果，展开/关闭
	 */
	public void showExpandViewAnmi(final boolean isShow) {
		// isAnimEnd is set back to true just after the animation starts, and onAnimationStart sets
		// it false once frames begin, so further calls are ignored only while an animation is
		// running.
		if (isAnimEnd) {
			boolean isCancle = false;// 是否重复触发
			ExpandAnimation expandAnimation = null;
			final ViewGroup.LayoutParams lp = expandLayout.getLayoutParams();
			if (isShow) {
				// Opening proceeds only from a fully closed panel and closing only from a fully
				// open one; any other state sets isCancle and nothing runs, as when a second tab
				// is clicked while the panel is already open.
				if (lp.height == 0) {
					// contentLayout is animated, not expandLayout; on a 1600 px screen it grows
					// from 0 to 800 px over 200 ms.
					expandAnimation = new ExpandAnimation(0, (int) (mScreenHeight * 0.50), contentLayout);
					expandAnimation.setDuration(200);
				} else {
					isCancle = true;
				}
			} else {
				if (lp.height == mScreenHeight - toggleLayout.getHeight()) {
					// Closing always starts from half the screen height, whatever contentLayout's
					// height is at that moment.
					expandAnimation = new ExpandAnimation((int) (mScreenHeight * 0.50), 0, contentLayout);
					expandAnimation.setDuration(200);
				} else {
					isCancle = true;
				}
			}
			if (!isCancle) {
				expandAnimation.setFillAfter(true);
				expandAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						isAnimEnd = false;
						if (!isShow) {
							// When closing, the backdrop turns transparent at once, so only the
							// shrinking panel stays visible.
							expandLayout.setBackgroundColor(Color.TRANSPARENT);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					/**
					 * 当关闭动画结束后把最外层的布局设置为不可见
					 */
					@Override
					public void onAnimationEnd(Animation animation) {
						if (!isShow) {
							// Shrinking expandLayout to 0 frees the space and stops it catching
							// touches; the current tab is unchecked if it is still checked.
							lp.height = 0;
							expandLayout.setLayoutParams(lp);

							if (toggles.get(currentItem).isChecked()) {
								toggles.get(currentItem).setChecked(false);
							}
						}
						isAnimEnd = true;
					}
				});
				// Before an open, expandLayout takes its full height below the toggles so the
				// growing contentLayout has room; the collapse checks compare against this exact
				// height.
				if (isShow) {
					expandLayout.setBackgroundColor(Color.parseColor("#33000000"));
					lp.height = mScreenHeight - toggleLayout.getHeight();
					expandLayout.setLayoutParams(lp);
				}
				contentLayout.startAnimation(expandAnimation);
				isAnimEnd = true;
			} else {
				isAnimEnd = true;
			}
		}
	}

	/**
	 * Each frame sets the view's height to start + delta × interpolatedTime; for 0 → 800 at time
	 * 0.25 that gives 200 px.
	 */
	private class ExpandAnimation extends Animation {
		private final int mStartHeight;
		private final int mDeltaHeight;
		private View mView;

		public ExpandAnimation(int startHeight, int endHeight, View v) {
			mStartHeight = startHeight;
			mDeltaHeight = endHeight - startHeight;
			mView = v;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			ViewGroup.LayoutParams lp = mView.getLayoutParams();
			lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
			mView.setLayoutParams(lp);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}

	}

	public class ButtonView {
		/**
		 * The constructor replaces these defaults with its argument; index 0 is the unchecked
		 * colour and index 1 the checked one.
		 */
		private int[] colors = new int[] { Color.parseColor("#727272"), Color.parseColor("#E8BF45") };
		private Drawable[] drawable;
		private RelativeLayout buttonView;
		private TextView textView;
		private FrameLayout layout;

		private ImageView image;
		private int textViewId;

		private boolean isChecked;
		private float textSize = 15;

		public ButtonView(String title,int[] colors,Drawable[] drawable) {
			super();
			this.colors = colors;
			this.drawable = drawable;

			// A random nonzero id is given to textView so the image can be placed with a RIGHT_OF
			// rule that refers to it.
			do {
				textViewId = new Random().nextInt(2131492);
			} while (textViewId == 0);

			layout = new FrameLayout(mContext);
			buttonView = new RelativeLayout(mContext);
			buttonView.setPadding(0, (int)(5*mDensity), 0, (int)(5*mDensity));
			
			textView = new TextView(mContext);
			textView.setId(textViewId);

			image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.setImageDrawable(drawable[0]);

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imgParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
			imgParams.leftMargin = (int)(6*mDensity);
			imgParams.rightMargin = (int)(6*mDensity);
			imgParams.addRule(RelativeLayout.CENTER_VERTICAL);

			buttonView.addView(image, imgParams);
			textView.setText(title);
			textView.setTextColor(colors[0]);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			buttonView.addView(textView, textParams);

			// Every button's clicks go to ExpandTabView.onClick, which finds the button by
			// comparing against buttonView.
			buttonView.setOnClickListener(ExpandTabView.this);
			buttonView.setGravity(Gravity.CENTER);
			layout.addView(buttonView);

		}

		public int[] getColors() {
			return colors;
		}

		/**
		 * Only stores the array; the new colours appear at the next setChecked call, and
		 * setDrawables works the same way.
		 */
		public void setColors(int[] colors) {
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

		public void setDrawables(Drawable[] drawable) {
			this.drawable = drawable;
		}

		public TextView getTextView() {
			return textView;
		}

		/**
		 * These setters replace the stored reference only and leave the view hierarchy untouched;
		 * setTitle, setChecked and onClick use the stored references.
		 */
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
		 * Swaps both the arrow image and the text colour, using index 1 when checked and index 0
		 * otherwise.
		 */
		public void setChecked(boolean isCheck) {
			this.isChecked = isCheck;
			if (isCheck) {
				image.setImageDrawable(drawable[1]);
				textView.setTextColor(colors[1]);

			} else {
				image.setImageDrawable(drawable[0]);
				textView.setTextColor(colors[0]);
			}
		}

		public boolean isChecked() {
			return isChecked;
		}

	}

	@Override
	public void onClick(View v) {
		// Every button is visited: the clicked one toggles or becomes current, and all others are
		// unchecked. With tab 0 open and tab 2 clicked, tab 0 is unchecked and currentItem becomes
		// 2. Tab 2 is checked and reported as true, but showExpandViewAnmi(true) is ignored
		// because the panel is already open.
		for (ButtonView buttonView : toggles) {
			if (buttonView.getButtonView().equals(v)) {
				// Clicking the current tab again opens or closes the panel according to its
				// checked state.
				if (currentItem == toggles.indexOf(buttonView)) {
					if (buttonView.isChecked()) {
						buttonView.setChecked(false);
						showExpandViewAnmi(false);
						if (onTabSelectChangedListener != null) {
							onTabSelectChangedListener.onTabSelectChanged(currentItem, false);
						}
					} else {
						buttonView.setChecked(true);
						showExpandViewAnmi(true);
						if (onTabSelectChangedListener != null) {
							onTabSelectChangedListener.onTabSelectChanged(currentItem, true);
						}
					}
				} else {
					currentItem = toggles.indexOf(buttonView);
					buttonView.setChecked(true);
					showExpandViewAnmi(true);
					if (onTabSelectChangedListener != null) {
						onTabSelectChangedListener.onTabSelectChanged(currentItem, true);
					}
				}
			} else {
				buttonView.setChecked(false);
			}
		}
	}

	public void setOnTabSelectChangedListener(OnTabSelectChangedListener onTabSelectChangedListener) {
		this.onTabSelectChangedListener = onTabSelectChangedListener;
	}

	public View getCustomView() {
		return customView;
	}

	/**
	 * Receives the tab index and its new checked state.
	 */
	public interface OnTabSelectChangedListener {
		void onTabSelectChanged(final int index, boolean isChecked);
	}

}
