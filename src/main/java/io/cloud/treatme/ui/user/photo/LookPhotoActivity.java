/*
 * Shows one bitmap full screen in a zoomable GestureImageView with an optional title; tapping the
 * image closes the screen. The bitmap comes in through the static bmp field, which the caller sets
 * before starting this activity and onDestroy clears; the title comes from the img_title extra.
 */
package io.cloud.treatme.ui.user.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.polites.android.GestureImageView;

import io.cloud.treatme.R;
import io.cloud.treatme.ui.BaseActivity;

/**
 * @Description 查看相册图片
 */
public class LookPhotoActivity extends BaseActivity {
    /**
     * Set by the caller before launch and reset to null when the activity is destroyed.
     */
    public static Bitmap bmp = null;
    private GestureImageView ivImg;
    private TextView tvTitle;

    @Override
    protected void setupUi() {
        setContentView(R.layout.activity_look_photo);
        ivImg = (GestureImageView) findViewById(R.id.look_img_iv);
        tvTitle = (TextView) findViewById(R.id.look_img_title_tv);
    }

    @Override
    protected void setupData() {
        ivImg.setImageBitmap(bmp);
        ivImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getIntent().getStringExtra("img_title");
        // The literal text null is treated the same as a missing title and shown as blank.
        if (TextUtils.equals("null", title) || TextUtils.isEmpty(title))
            tvTitle.setText("");
        else
            tvTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bmp = null;
    }

    /**
     * Adds the title extra only when it is not empty; the caller must already have put the bitmap
     * into bmp.
     */
    public static void startLoolPhoto(Context mContext, String title) {
        Intent intentActive = new Intent(mContext, LookPhotoActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intentActive.putExtra("img_title", title);
        }
        mContext.startActivity(intentActive);
    }

}
