// Stand-in for android-gif-drawable's GifDrawable (its native GIF decoder cannot load on the
// JVM): shows the first frame only, decoded by BitmapFactory.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Extends BitmapDrawable here; the library's GifDrawable extends Drawable and animates.
 */
public class GifDrawable extends BitmapDrawable {

	GifDrawable(Bitmap firstFrame) {
		super(null, firstFrame);
	}
}
