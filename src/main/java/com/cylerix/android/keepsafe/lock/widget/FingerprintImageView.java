/*
 * Draws a fingerprint image that is revealed from top to bottom over 800 ms. The source bitmap is
 * loaded from the skin at construction, stored in BitmapUtil's cache, and rescaled to the view
 * size in onSizeChanged. playAnimation runs a ValueAnimator from 1 to the bitmap height, and each
 * step crops that many top rows into frameBitmap and requests a redraw. onDraw paints frameBitmap
 * only while playing is set, and playing is not cleared here, so the last frame stays visible.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.android.keepsafe.lock.util.ApkUtil;
import com.skyunion.android.base.utils.BitmapUtil;
import com.ikeepapps.android.novasecurity.R;

/**
 * 绘制指纹解锁动画
 */
public class FingerprintImageView extends AppCompatImageView {

    /**
     * The full source image, replaced by a scaled copy when the view size changes.
     */
    Bitmap bitmap;
    /**
     * The top slice of bitmap that is currently shown, rebuilt on every animation step.
     */
    Bitmap frameBitmap;
    /**
     * frameHeight is the current slice height; bitmapWidth and bitmapHeight track bitmap's size
     * after each rescale.
     */
    int frameHeight, bitmapWidth, bitmapHeight;
    Paint paint;

    String cacheKey = "fingerprint_bitmap_key";

    public FingerprintImageView(Context context) {
        super(context);
        init();
    }

    public FingerprintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FingerprintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The field has no initializer, so this load runs once in every constructor.
        if (null == bitmap) {
            bitmap = ApkUtil.getSkinBitmap(getContext(), R.drawable.fingerprint_press);
            try {
                // A ClassCastException from the cache is printed and construction continues with
                // the loaded bitmap.
                BitmapUtil.bitmapCache.put(cacheKey, bitmap);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        // With a recycled bitmap, the paint and the sizes stay unset.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapWidth = bitmap.getWidth();
        frameHeight = 1;
        bitmapHeight = bitmap.getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rescales only when the size differs. For example, a 120×120 bitmap in a 180×180 view
        // becomes 180×180, so each crop row matches a view pixel.
        if (bitmapWidth != w || bitmapHeight != h) {
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
            bitmap = BitmapUtil.scaleBitmap(bitmap, w, h);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Before the first animation step only super.onDraw runs, which draws the ImageView's
            // own drawable.
            if (playing && frameBitmap != null) {
                if (frameBitmap == null || frameBitmap.isRecycled()) {
                    return;
                }
                canvas.drawBitmap(frameBitmap, 0, 0, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    long duration = 800;

    boolean playing = false;

    public interface FingerprintPlayLinstener {
        void onAnimationEnd();
    }

    /**
     * Sets playing, then animates slice heights from 1 to bitmapHeight over duration. The listener
     * is told when the animator ends, and exceptions during setup are swallowed.
     */
    public void playAnimation(final FingerprintPlayLinstener listner) {
        try {
            playing = true;
            ValueAnimator animator = ValueAnimator.ofInt(1, bitmapHeight);
            animator.setDuration(duration);
            animator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listner.onAnimationEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.addUpdateListener(animation -> updateFrame(animation));
            animator.start();
        } catch (Exception ignored) {
            ignored.getMessage();
        }
    }

    private void updateFrame(ValueAnimator animation) {
        // A value of 90 on a 180-pixel-tall bitmap shows its top 90 rows.
        frameHeight = (int) animation.getAnimatedValue();
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        // The animation starts at 1 rather than 0 because createBitmap rejects a zero height.
        frameBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, frameHeight);
        postInvalidate();
    }

}
