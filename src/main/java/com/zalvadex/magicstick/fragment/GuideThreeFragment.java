/*
 * Builds the third onboarding page from the shared fragment_guide layout, setting the
 * guide_fragment_three drawable and a fixed caption. loadData is empty, so nothing on the page
 * responds to input.
 */
package com.zalvadex.magicstick.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragment;

public class GuideThreeFragment extends BaseFragment {

    private ImageView guideImage;

    @Override
    public View createView() {
        View contentView = View.inflate(context, R.layout.fragment_guide, null);
        guideImage = (ImageView) contentView.findViewById(R.id.iv_guide);
        TextView messageTv = (TextView) contentView.findViewById(R.id.tv_message);
        guideImage.setImageResource(R.drawable.guide_fragment_three);
        messageTv.setText("支持单击 双击 长按和下滑操作");
        return contentView;
    }

    @Override
    public void loadData() {

    }
}
