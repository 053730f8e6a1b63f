/*
 * Builds the first onboarding page: inflates the shared fragment_guide layout, then puts the
 * guide_fragment_one drawable and a fixed caption into it. loadData is empty, so the page has no
 * interaction of its own.
 */
package com.zalvadex.magicstick.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragment;

public class GuideOneFragment extends BaseFragment {

    private ImageView guideImage;

    @Override
    public View createView() {
        View contentView = View.inflate(context, R.layout.fragment_guide, null);
        guideImage = (ImageView) contentView.findViewById(R.id.iv_guide);
        TextView messageTv = (TextView) contentView.findViewById(R.id.tv_message);
        guideImage.setImageResource(R.drawable.guide_fragment_one);
        messageTv.setText("小魔贴是手机上的“快捷键”");
        return contentView;
    }



    @Override
    public void loadData() {
    }
}
