package com.zalvadex.magicstick.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, double-tap zoom and panning through its image matrix, and reports
 * single taps through OnViewTapListener.
 * The image matrix is baseMatrix (drawable fitted into the view) followed by suppMatrix (the
 * user's zoom and pan).
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final float MIN_SCALE = 1.0f;
    // 双击放大的倍数
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * A confirmed single tap on the view; x and y are in the view's coordinates.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private OnViewTapListener viewTapListener;

    // What the base matrix was last computed for; a change of any of them refits the image.
    private Drawable fittedDrawable;
    private int fittedWidth, fittedHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        Context context = imageView.getContext();
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // 缩放限制在 MIN_SCALE..MAX_SCALE
                if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaleGestureDetector.isInProgress()) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    checkAndDisplayMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 双击在原始大小和放大之间切换
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }
        });

        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).setAttacher(this);
        }
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        // While zoomed in or pinching, a parent (ViewPager) must not take the drag. The margin
        // absorbs float rounding after zooming back to MIN_SCALE.
        ViewParent parent = v.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f || event.getPointerCount() > 1);
        }
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onGlobalLayout() {
        if (imageView.getDrawable() != fittedDrawable || imageView.getWidth() != fittedWidth
                || imageView.getHeight() != fittedHeight) {
            update();
        }
    }

    /**
     * Fits the current drawable into the view again and drops any zoom.
     */
    void update() {
        Drawable drawable = imageView.getDrawable();
        fittedDrawable = drawable;
        fittedWidth = imageView.getWidth();
        fittedHeight = imageView.getHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        if (drawable != null) {
            int viewWidth = fittedWidth - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int viewHeight = fittedHeight - imageView.getPaddingTop() - imageView.getPaddingBottom();
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
                baseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                        new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
            }
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Removes the layout listener, when another attacher takes over the view.
     */
    void cleanup() {
        ViewTreeObserver observer = imageView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Keeps the image inside the view: centred on an axis where it is smaller than the view,
     * otherwise with no empty edge showing.
     */
    private void checkAndDisplayMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        suppMatrix.postTranslate(correction(displayRect.left, displayRect.right, viewWidth),
                correction(displayRect.top, displayRect.bottom, viewHeight));
        imageView.setImageMatrix(getDrawMatrix());
    }

    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
