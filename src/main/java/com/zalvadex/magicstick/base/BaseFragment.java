package com.zalvadex.magicstick.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 所有fragment的基类
 */
@Instrumented
public abstract class BaseFragment extends Fragment {

    public Context context;
    protected View rootView;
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every onActivityCreated, after the view from onCreateView exists.
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance, so createView runs only once.
        if (rootView == null) {
            rootView = createView();
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    public abstract View createView();

    public abstract void loadData();

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
        if (visibilityListener != null) {
            if (isVisibleToUser) {
                visibilityListener.onVisible();
            } else {
                visibilityListener.onInvisible();
            }
        }
    }
}
