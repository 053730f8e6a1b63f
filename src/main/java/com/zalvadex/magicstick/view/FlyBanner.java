package com.zalvadex.magicstick.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner: pages through the images given to setImagesUrl, one dot per image below them,
 * and moves to the next image every few seconds while there is more than one and no finger is
 * down. A tap on an image reports its index to OnItemClickListener.
 */
public class FlyBanner extends RelativeLayout {

    private static final long PLAY_DELAY = 3000;

    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private List<String> imagesUrl = new ArrayList<>();
    private List<ImageView> pointViews = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private boolean playing;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (playing && imagesUrl.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imagesUrl.size());
                postDelayed(playTask, PLAY_DELAY);
            }
        }
    };

    public FlyBanner(Context context) {
        this(context, null);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }
        });

        pointLayout = new LinearLayout(context);
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);
        pointLayout.setGravity(Gravity.CENTER);
        LayoutParams pointParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pointParams.addRule(ALIGN_PARENT_BOTTOM);
        pointParams.bottomMargin = dp(6);
        addView(pointLayout, pointParams);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Replaces the images and starts again at the first one.
     */
    public void setImagesUrl(List<String> urls) {
        stopPlay();
        imagesUrl = new ArrayList<>(urls);
        pointLayout.removeAllViews();
        pointViews.clear();
        // A single image gets no dots.
        if (imagesUrl.size() > 1) {
            for (int i = 0; i < imagesUrl.size(); i++) {
                ImageView point = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.setMargins(dp(3), 0, dp(3), 0);
                pointLayout.addView(point, params);
                pointViews.add(point);
            }
        }
        viewPager.setAdapter(new BannerAdapter());
        viewPager.setCurrentItem(0);
        updatePoints(0);
        startPlay();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void updatePoints(int position) {
        for (int i = 0; i < pointViews.size(); i++) {
            pointViews.get(i).setBackgroundResource(i == position ? R.drawable.point_focused : R.drawable.point_unfocused);
        }
    }

    public void startPlay() {
        removeCallbacks(playTask);
        playing = true;
        postDelayed(playTask, PLAY_DELAY);
    }

    public void stopPlay() {
        playing = false;
        removeCallbacks(playTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Paging pauses while a finger is on the banner.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlay();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagesUrl.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(imagesUrl.get(position)).placeholder(R.drawable.banner_default).into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
