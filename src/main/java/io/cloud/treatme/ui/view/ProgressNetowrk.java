/*
 * Shows a modal loading dialog with a rotating image as soon as it is constructed. Back can cancel
 * it, but a touch outside cannot. dismiss also stops the animation.
 */
package io.cloud.treatme.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import io.cloud.treatme.R;

public class ProgressNetowrk extends Dialog {

	private Context context;
	private Animation anim;

	public ProgressNetowrk(Context context, int theme) {
		super(context, R.style.dialog_all_style);
		this.context = context;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_progress);

		ImageView iv = (ImageView) findViewById(R.id.progress_iv);

		setCancelable(true);
		setCanceledOnTouchOutside(false);

		anim = AnimationUtils.loadAnimation(context, R.anim.rotate_return);
		iv.startAnimation(anim);

	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (anim != null)
			anim.cancel();
	}
}
