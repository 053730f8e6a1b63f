// Stand-in for lcodecore TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout 1.0.7; not served):
// IBottomView, the load-more footer that TwinklingRefreshLayout shows and animates.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();

    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    void startAnim(float maxBottomHeight, float bottomHeight);

    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    void onFinish();

    void reset();
}
