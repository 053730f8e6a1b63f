/*
 * Builds the last onboarding page. It is the only guide page here that shows a button leading out
 * of onboarding. createView inflates the shared fragment_guide layout and sets the image and
 * caption. loadData then wires the button to open HomeActivity with the boolean extra
 * Capture_result set to true.
 */
package com.zalvadex.magicstick.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.base.BaseFragment;

public class GuideFourFragment extends BaseFragment{

    private ImageView guideImage;
    private TextView gotoHomeButton;

    @Override
    public View createView() {
        View contentView = View.inflate(context, R.layout.fragment_guide, null);
        guideImage = (ImageView) contentView.findViewById(R.id.iv_guide);
        TextView messageTv = (TextView) contentView.findViewById(R.id.tv_message);
        gotoHomeButton = (TextView) contentView.findViewById(R.id.btn_goto_home);
        // The button exists in the shared layout, but only this page makes it visible; the other
        // guide fragments leave it untouched.
        gotoHomeButton.setVisibility(View.VISIBLE);
        guideImage.setImageResource(R.drawable.guide_fragment_four);
        messageTv.setText("几十个实用的小工具");

        return contentView;
    }



    @Override
    public void loadData() {
        // gotoHomeButton is assigned in createView, so this must run after createView or the call
        // throws NullPointerException.
        gotoHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("Capture_result", true);
                startActivity(intent);
                // Finishing the host activity takes the onboarding screen off the back stack, so
                // Back from HomeActivity does not return to it.
                getActivity().finish();
            }
        });
    }
}
