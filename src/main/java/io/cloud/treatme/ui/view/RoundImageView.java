/*
 * An ImageView that draws its drawable as a circle cut from the center square, the diameter being
 * the smaller padded side. onDraw does all the drawing without calling super, so scale type and
 * image matrix have no effect, and it caches the last round bitmap.
 */
package io.cloud.treatme.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.cloud.treatme.utils.BitmapFileUtils;

/**
 * 圆形图片（头像）：图片取中间部分裁成圆形
 */
public class RoundImageView extends ImageView {

	// 上次画的图片和大小，没变时不再重新裁剪
	private Drawable lastDrawable;
	private int lastSize;
	private Bitmap lastRound;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(w, h);
		if (drawable == null || size <= 0) {
			return;
		}
		// The crop is redone only when the drawable reference or the size changes; otherwise
		// lastRound is reused.
		if (drawable != lastDrawable || size != lastSize) {
			lastRound = BitmapFileUtils.getRoundCenterBmp(toBitmap(drawable, size), size);
			lastDrawable = drawable;
			lastSize = size;
		}
		if (lastRound != null) {
			// Centers the circle in the padded area; in a 200 by 120 area the size is 120 and the
			// circle starts 40 pixels to the right of the left padding.
			canvas.drawBitmap(lastRound, getPaddingLeft() + (w - size) / 2f, getPaddingTop() + (h - size) / 2f, null);
		}
	}

	private Bitmap toBitmap(Drawable drawable, int size) {
		// A BitmapDrawable's bitmap is used as it is; any other drawable is rendered into a new
		// bitmap.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1 and are rendered at size by size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The drawable is shared with the ImageView, so its bounds are saved and restored around
		// the offscreen draw.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}
}
