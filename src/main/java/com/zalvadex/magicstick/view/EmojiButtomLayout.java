/*
 * Footer view for a pull-to-refresh layout that shows a rotating loading icon from the moment it
 * is built. Both constructors inflate the loading layout into this frame and start the rotation at
 * once, so the icon turns whether or not a load is in progress. getView returns the frame itself,
 * which the refresh layout then places.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lcodecore.tkrefreshlayout.IBottomView;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;

public class EmojiButtomLayout extends FrameLayout implements IBottomView {


    /**
     * Pull and lifecycle callbacks are empty, so the icon ignores pull distance, release, reset
     * and finish.
     */
    @Override
    public void startAnim(float maxBottomHeight, float bottomHeight) {

    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {

    }

    @Override
    public View getView() {
        return this;
    }

    public EmojiButtomLayout(Context context) {
        super(context);
        startLoadingAnimation();
    }

    public EmojiButtomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        startLoadingAnimation();
    }

    /**
     * The rotation resource is loaded with the application context, and setting a linear
     * interpolator overrides any the resource sets, giving a constant turning speed.
     */
    private void startLoadingAnimation() {
        View progress = View.inflate(getContext(),R.layout.view_emoji_loading,null);
        ImageView loadingIv = (ImageView) progress.findViewById(R.id.emoji_loading_progressbar);
        this.addView(progress);
        Animation loadAnim =  AnimationUtils.loadAnimation(MoApplication.getInstance(), R.anim.anim_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        loadAnim.setInterpolator(interpolator);
        loadingIv.startAnimation(loadAnim);
    }

}
