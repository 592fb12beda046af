// Stand-in for com.polites.android.GestureImageView (gesture-imageview is a source-only project,
// not served by Maven Central): a plain ImageView without pinch zoom.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	/**
	 * Only the XML-inflation constructor exists here.
	 */
	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
