/*
 * Pops up a bitmap in an image view sized from the screen width, closing on back or on a touch
 * outside. Constructing with a context shows the dialog straight away, which runs onCreate to
 * create the image view, so setViewBitmap can only follow construction.
 */
package io.cloud.treatme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cloud.treatme.R;
import io.cloud.treatme.prop.NetworkProperties;
import io.cloud.treatme.ui.Appclass;

public class ImageShowDialog extends Dialog implements NetworkProperties {

	private ImageView iv;
	private Context context;
	
	public ImageShowDialog(){
		super(null);
	}

	public ImageShowDialog(Context context) {
		this(context, 0);
	}

	public ImageShowDialog(Context context, int theme) {
		super(context, R.style.dialog_all_style);
		// The context must be stored before show(), because show() runs onCreate, which builds the
		// image view from it.
		this.context = context;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iv = new ImageView(context);
		setContentView(iv);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public void setViewBitmap(Bitmap bmp) {
		ViewGroup.LayoutParams par = iv.getLayoutParams();
		// Width is 85% of the screen width and height is that width times 1.2276729; a 1080-pixel
		// screen gives 918 by 1127.
		int width = (int) (Appclass.screenWidth * 0.85f), height = (int) (width * 1.2276729f);
		par.width = width;
		par.height = height;
		iv.setBackgroundDrawable(new BitmapDrawable(bmp));
		iv.setLayoutParams(par);
	}
}
