/*
 * Guide panel that shows one hint text and one picture for a numbered stage: setStage chooses the
 * stage, and updateHint renders it once the views exist. The lifecycle callbacks also forward
 * their events to VdsAgent.
 */
package com.zalvadex.magicstick.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

/**
 * 红包辅助
 *
 */
@Instrumented
public class RedPackageHelperFragment extends Fragment {
    private TextView tvRedPackageHelper;
    private ImageView ivRedPackageHelper;
    private View rootView;
    /**
     * Expected to be 0 to 4; any other value leaves the text and image as the layout defines them.
     */
    private int stage;

    /**
     * Reads the views found in onCreateView, so it only works after that. Stages 3 and 4 hide the
     * image with INVISIBLE, which keeps its space. Stage 3 shows content5 and stage 4 shows
     * content4.
     */
    public void updateHint() {
        if(stage==0){
            tvRedPackageHelper.setText(getResources().getString(R.string.help_string_6_content1));
            ivRedPackageHelper.setVisibility(View.VISIBLE);
            ivRedPackageHelper.setImageResource(R.drawable.hongbao_nomessage);
        }else if (stage==1){
            tvRedPackageHelper.setText(getResources().getString(R.string.help_string_6_content2));
            ivRedPackageHelper.setVisibility(View.VISIBLE);
            ivRedPackageHelper.setImageResource(R.drawable.hongbao__openbuttom);
        }else if(stage==2){
            tvRedPackageHelper.setText(getResources().getString(R.string.help_string_6_content3));
            ivRedPackageHelper.setVisibility(View.VISIBLE);
            ivRedPackageHelper.setImageResource(R.drawable.hongbao_remind);
        }else if(stage==3){
            tvRedPackageHelper.setText(getResources().getString(R.string.help_string_6_content5));
            ivRedPackageHelper.setVisibility(View.INVISIBLE);
        }else if(stage==4){
            tvRedPackageHelper.setText(getResources().getString(R.string.help_string_6_content4));
            ivRedPackageHelper.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only stores the value; the view changes on the next updateHint call, which onCreateView
     * makes itself.
     */
    public void setStage(int stage) {
        this.stage = stage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_red_package_helper, null);

        tvRedPackageHelper = (TextView) rootView.findViewById(R.id.tv_red_package_helper);
        ivRedPackageHelper = (ImageView) rootView.findViewById(R.id.iv_red_package_helper);

        updateHint();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each lifecycle override calls super first, then forwards the same event to VdsAgent.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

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
    }
}
