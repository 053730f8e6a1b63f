package com.zalvadex.magicstick.base;

import android.view.View;

import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 所有fragment的基类: BaseHomeFragment's frame, with the view built by createView and a listener
 * told when a ViewPager page becomes visible or stops being so.
 */
@Instrumented
public abstract class BaseFragment extends BaseHomeFragment {

    private VisibilityListener visibilityListener;

    /**
     * Told when the fragment becomes visible to the user or stops being so, as reported through
     * setUserVisibleHint (the ViewPager pages).
     */
    public interface VisibilityListener {
        void onVisible();

        void onInvisible();
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    @Override
    public View createContentView() {
        return createView();
    }

    public abstract View createView();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (visibilityListener != null) {
            if (isVisibleToUser) {
                visibilityListener.onVisible();
            } else {
                visibilityListener.onInvisible();
            }
        }
    }
}
