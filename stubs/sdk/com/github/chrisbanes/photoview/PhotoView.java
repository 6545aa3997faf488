// Stand-in for PhotoView: an image that zooms with a pinch (1x to 3x around the fingers);
// back at 1x it fits the centre again.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private final ScaleGestureDetector mDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    private void zoom(float factor, float focusX, float focusY) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        if (scale < 1.01f) {
            mScale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        if (mScale == 1f) {
            // start from the fitted picture
            mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            setScaleType(ScaleType.MATRIX);
        }
        mMatrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
        mScale = scale;
        setImageMatrix(mMatrix);
    }

    /**
     * Only a pinch is handled here: PhotoView also zooms on a double tap and pans a zoomed picture
     * by dragging, and neither happens in this stub.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // keep the pager from paging while two fingers zoom
        getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
        mDetector.onTouchEvent(event);
        return true;
    }
}
