/*
 * Step-by-step guide for reaching a system settings page: setStep stores a step and a mode, and
 * updateTip shows the matching numbered instruction and screenshot once the views exist. Mode 1
 * follows the floating-window path, and any other mode follows the auto-start path. Step 0 is the
 * same in both.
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
 * vivo手机跳转系统设置引导
 */

@Instrumented
public class VivoGotoSystemFragment extends Fragment {

    private TextView tvVivoGotoSystem;
    private ImageView ivVivoGotoSystem;
    private View rootView;
    /**
     * Valid steps are 0 to 2; any other value leaves the views unchanged.
     */
    private int step;
    private int mode;

    /**
     * Uses the views found in onCreateView, so it must run after that; onCreateView calls it once
     * with the stored values.
     */
    public void updateTip() {
        if(mode==1){
            if(step==0){
                tvVivoGotoSystem.setText("1、点击进入【软件管理】");
                ivVivoGotoSystem.setImageResource(R.drawable.vivo_goto_float_01);
            }else if (step==1){
                tvVivoGotoSystem.setText("2、点击进入【悬浮窗管理】");
                ivVivoGotoSystem.setImageResource(R.drawable.vivo_goto_float_2);
            }else if(step==2){
                tvVivoGotoSystem.setText("3、找到【Biu小魔贴】点击打开");
                ivVivoGotoSystem.setImageResource(R.drawable.vivo_goto_float_3);
            }
        }else {
         if(step==0){
                tvVivoGotoSystem.setText("1、点击进入【软件管理】");
                ivVivoGotoSystem.setImageResource(R.drawable.vivo_goto_float_01);
            }else if (step==1){
                tvVivoGotoSystem.setText("2、点击进入【自启动管理】");
                ivVivoGotoSystem.setImageResource(R.drawable.vivo_goto_auto_02);
            }else if(step==2){
                tvVivoGotoSystem.setText("3、找到【Biu小魔贴】点击打开");
                ivVivoGotoSystem.setImageResource(R.drawable.vivo_goto_auto_03);
            }
        }

    }

    /**
     * Only stores the values; call updateTip afterwards if the view already exists.
     */
    public void setStep(int step,int mode) {
        this.step = step;
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_vivo_goto_system, null);

        tvVivoGotoSystem = (TextView) rootView.findViewById(R.id.tv_vivo_goto_system);
        ivVivoGotoSystem = (ImageView) rootView.findViewById(R.id.iv_vivo_goto_system);
        updateTip();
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
