/*
 * Draws a row of heart bitmaps for a count held in currentHeart, each scaled to a sixth of the
 * view's width. Up to six, one heart is drawn per count. Above six, six hearts are followed by up
 * to three dots, then a final heart above nine, and the number as text above ten. Bitmaps are
 * decoded in the constructor and rescaled in onSizeChanged, and onDraw reads them together with
 * viewHeight and space. currentHeart is public, so a caller changing it must invalidate the view
 * to see the change.
 */
package io.cloud.treatme.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import io.cloud.treatme.R;
import io.cloud.treatme.utils.LogUtils;

/**
 * 类的用途：心轮播的view
 */
public class ProgressHeartView extends View {

    private Paint paint;
    private Bitmap bmpPonit, bmpHeart;

    /**
     * width and height keep the decoded heart size and are only used in the log line.
     */
    private int width = 10, height = 10;
    private float space = 10;
    private int viewHeight;
    public int currentHeart = 15;
    private float start = 0, start2 = 0;
    private float txtHight = 10;

    public ProgressHeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(0);
        paint = new Paint();
        //------设置使位图抗锯齿，加快位图绘制速度----
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        paint.setColor(getResources().getColor(R.color.color_txt_black));
        bmpHeart = BitmapFactory.decodeResource(getResources(), R.drawable.icon_heart_red);
        width = bmpHeart.getWidth();
        height = bmpHeart.getHeight();
        // Gap between icons, a tenth of the decoded heart width; it is not rescaled with the
        // bitmaps.
        space = bmpHeart.getWidth()  / 10f;

        bmpPonit = BitmapFactory.decodeResource(getResources(), R.drawable.icon_heart_point);

        Paint.FontMetrics font = paint.getFontMetrics();
        // top lies above the baseline and bottom below it, so this is negative. onDraw's
        // (viewHeight - txtHight) / 2 therefore puts the baseline half the text height below the
        // middle. It is measured before setTextSize(32), so it reflects the paint's default size.
        txtHight = font.top - font.bottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        paint.setTextSize(32);

        Matrix m = new Matrix();
        // Scale factor passed to the matrix, fitting the heart to a sixth of the view's width. For
        // example, a 120px heart on a 600px-wide view gives 100 / 120. It is taken from the
        // current bitmaps, so a later size change scales them from their last size.
        float rate = (w / 6f) / bmpHeart.getWidth();
        m.postScale(rate, rate);
        LogUtils.logView("onSizeChanged:" + width + "," + height + ",rate:" + rate);
        bmpHeart = Bitmap.createBitmap(bmpHeart, 0, 0, bmpHeart.getWidth(), bmpHeart.getHeight(), m, false);
        bmpPonit = Bitmap.createBitmap(bmpPonit, 0, 0, bmpPonit.getWidth(), bmpPonit.getHeight(), m, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For currentHeart 8 this draws six hearts and two dots. For 15 it draws six hearts, three
        // dots, one heart and the text "15".
        if (currentHeart > 6) {
            for (int i = 0; i < 6; i++) {
                canvas.drawBitmap(bmpHeart, space + (bmpHeart.getWidth() + space) * i, (viewHeight - bmpHeart.getHeight()) / 2, paint);
            }
            start = space + (bmpHeart.getWidth() + space) * 6f;
            if (currentHeart > 6 && currentHeart <= 9) {
                for (int i = 0; i < currentHeart - 6; i++) {
                    canvas.drawBitmap(bmpPonit, start + (bmpPonit.getWidth() + space) * i, (viewHeight - bmpPonit.getHeight()) / 2, paint);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    canvas.drawBitmap(bmpPonit, start + (bmpPonit.getWidth() + space) * i, (viewHeight - bmpPonit.getHeight()) / 2, paint);
                }
            }

            // The final heart and the text are placed relative to start2, which is one dot width
            // past the first dot.
            start2 = start + bmpPonit.getWidth();
            if (currentHeart > 9) {
                canvas.drawBitmap(bmpHeart, start2 + bmpHeart.getWidth() + space, (viewHeight - bmpHeart.getHeight()) / 2, paint);
            }
            if (currentHeart > 10) {
                canvas.drawText(currentHeart + "", start2 + (bmpHeart.getWidth() + space) * 2, (viewHeight - txtHight) / 2f, paint);
            }
        } else {
            for (int i = 0; i < currentHeart; i++) {
                canvas.drawBitmap(bmpHeart, space + (bmpHeart.getWidth() + space) * i, (viewHeight - bmpHeart.getHeight()) / 2, paint);
            }
        }
    }
}
