/*
 * Drag handle that slides toward the screen centre along one axis chosen by the direction
 * attribute, "left" or "right". Each move offsets the view by the raw-X step, ignores steps away
 * from the centre, clamps it near the centre line and lays it out only while it stays clear of the
 * edge margin. On release, a CenterListener gets the bounds captured after the first layout and
 * the view's latest left edge.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Scroller;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.DensityUtils;

public class TranslateImageView extends ImageView {

	private int screenWidth;

	private int top;
	private int left;
	private int leftBound;
	private int right;
	private int bottom;
	private int marginX;
	private int totalDeltaX;
	private int marginY;
	private int topBound;
	private int touchRight;
	private int bottomBound;
	private int rightLeft;
	private float startX;

	private int lastRawX, lastRawY;
	private CenterListener centerListener;

	//方向支持
	private String direction;

	private Scroller scroller;

	private boolean initialized;

	public TranslateImageView(Context context) {
		super(context);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		scroller = new Scroller(context);
	}

	public TranslateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		initialized = true;

		marginX = DensityUtils.dip2px(MoApplication.getInstance(), 34f);
		marginY = DensityUtils.dip2px(MoApplication.getInstance(), 34f);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TranslateImageView);
		// Reads styleable index 0; any value other than "left" or "right" makes move events do
		// nothing.
		direction = typedArray.getString(0);
		typedArray.recycle();
		// Posted so that the bounds and x are read after layout, not while they are still 0 in the
		// constructor.
		post(new Runnable() {
			@Override
			public void run() {
				top = getTop();
				left = getLeft();
				right = getRight();
				bottom = getBottom();
				startX = getX();
			}
		});



		scroller = new Scroller(context);
	}

	public TranslateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			// A press takes the current bounds, so releasing without moving reports the current
			// left edge.
			leftBound = getLeft();
			topBound = getTop();
			touchRight = getRight();
			bottomBound = getBottom();
			rightLeft = getLeft();

			break;

		case MotionEvent.ACTION_MOVE:
			if ("left".equals(direction)) {
				int delta = (int) event.getRawX() - lastRawX;

				Log.i("hlb","position:"+event.getRawX()+"lastX:"+lastRawX);
				// Left mode applies only rightward steps; a leftward step leaves the previous
				// bounds in place.
				if (delta >= 0) {
					totalDeltaX += delta;
					leftBound = getLeft() + delta;
					topBound = getTop();
					touchRight = getRight() + delta;
					bottomBound = getBottom();
				}

				// The right edge may not pass the screen centre plus marginY: with width 1080,
				// marginY 100 and a 200-pixel view, a drag to 700 is set to 640 with a left edge
				// of 440.
				if (touchRight > screenWidth / 2 + marginY) {
					touchRight = screenWidth / 2 + marginY;
					leftBound = touchRight - getWidth();
				}

				// The view is laid out only while its left edge is at least marginX from the
				// screen's left.
				if (leftBound >= marginX) {
					layout(leftBound, topBound, touchRight, bottomBound);
				}
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
			} else if ("right".equals(direction)) {

				int delta = (int) event.getRawX() - lastRawX;

				// Right mode clamps rightward steps to 0, so the view can only move left.
				if(delta>=0){
					delta=0;
				}
				rightLeft = getLeft() + delta;

				int topBar = getTop();

				int newRight = getRight() + delta;

				int bottomBar = getBottom();

				// The left edge may not go below the centre minus marginY, 440 on a 1080-pixel
				// screen with marginY 100.
				if (rightLeft < screenWidth / 2 - marginY) {
					rightLeft = screenWidth / 2 - marginY;
					newRight = rightLeft + getWidth();

				}
				Log.i("hlb", "position:" + delta);
				// The right edge is also held within the screen width.
				if (newRight > screenWidth) {
					newRight = screenWidth;
					rightLeft = newRight - getWidth();
				}

				int showLength=screenWidth-newRight;
				// The view is laid out only while more than marginX of screen remains to its
				// right.
				if (showLength > marginX) {
					layout(rightLeft, topBar, newRight, bottomBar);
				}

				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
			}

			break;
		case MotionEvent.ACTION_UP:
			if (centerListener != null)
				if ("left".equals(direction)) {
					// The fifth argument is the latest left edge computed for the drag direction,
					// not a delta.
					centerListener.onRelease(left, top, right, bottom, leftBound);
				} else if("right".equals(direction)) {
					centerListener.onRelease(left, top, right, bottom, rightLeft);
				}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
		// Returning true claims the whole gesture, so move and up events keep arriving.
		return true;
	}

	public interface CenterListener {
		/**
		 * 回调事件
		 */
		void onRelease(int left, int top, int right, int bottom, int totalDeltaX);
	}

	public void setOnCenterListener(CenterListener listener) {
		centerListener = listener;
	}
}
