/*
 * Builds the second onboarding page from the shared fragment_guide layout, with the
 * guide_fragment_two drawable and a fixed caption. loadData is empty, so the page only displays
 * content.
 */
package com.zalvadex.magicstick.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseFragment;

public class GuideTwoFragment extends BaseFragment {

    private ImageView guideImage;

    @Override
    public View createView() {
        View contentView = View.inflate(context,R.layout.fragment_guide, null);
        guideImage = (ImageView) contentView.findViewById(R.id.iv_guide);
        TextView messageTv = (TextView) contentView.findViewById(R.id.tv_message);
        guideImage.setImageResource(R.drawable.guide_fragment_two);
        messageTv.setText("点击一键快捷打开应用");
        return contentView;
    }

    @Override
    public void loadData() {

    }
}
