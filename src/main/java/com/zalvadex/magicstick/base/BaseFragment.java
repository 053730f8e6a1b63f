package com.zalvadex.magicstick.base;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 所有fragment的基类: BaseHomeFragment's frame, with the view built by createView and a listener
 * told when a ViewPager page becomes visible or stops being so.
 */
@Instrumented
public abstract class BaseFragment extends BaseHomeFragment {

    private VisibilityListener visibilityListener;
    private boolean dataLoaded;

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

    /**
     * A pager re-attaching a page calls this again; loadData (EventBus registration, lists, dialogs)
     * runs once per instance, and the later calls only mark Fragment's step done.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (dataLoaded) {
            super.onViewStateRestored(savedInstanceState);
            return;
        }
        dataLoaded = true;
        super.onActivityCreated(savedInstanceState);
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
