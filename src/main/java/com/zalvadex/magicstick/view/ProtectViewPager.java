/*
 * Catches the touch-intercept errors that ViewPager can throw and treats them as a non-intercepted
 * event instead of letting them propagate.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ProtectViewPager extends ViewPager {
    public ProtectViewPager(Context context) {
        super(context);

    }

    public ProtectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // When either exception occurs it is logged and false is returned, so the child view keeps
        // receiving the touch stream.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("HackyViewPager", "hacky viewpager error1");
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("HackyViewPager", "hacky viewpager error2");
            return false;
        }
    }


}
