// Stand-in for android-gif-drawable's GifDrawableBuilder (its native GIF decoder cannot load on
// the JVM): builds a GifDrawable from an asset; a missing or undecodable asset throws IOException.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawableBuilder {

	private AssetManager assets;
	private String assetName;

	public GifDrawableBuilder from(AssetManager assets, String assetName) {
		this.assets = assets;
		this.assetName = assetName;
		return this;
	}

	public GifDrawable build() throws IOException {
		InputStream in = assets.open(assetName);
		try {
			Bitmap firstFrame = BitmapFactory.decodeStream(in);
			if (firstFrame == null) {
				throw new IOException("Cannot decode " + assetName);
			}
			return new GifDrawable(firstFrame);
		} finally {
			in.close();
		}
	}
}
