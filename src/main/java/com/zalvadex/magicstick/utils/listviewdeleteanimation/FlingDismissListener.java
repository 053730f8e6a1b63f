package com.zalvadex.magicstick.utils.listviewdeleteanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Flings list rows out to the right and closes the gap they leave. Dismisses that overlap in
 * time are gathered, and when the last of them ends the callback gets them all at once, highest
 * position first; the row views are then put back to their normal state for reuse.
 */
public class FlingDismissListener {
    private static final long FLING_DURATION = 300;
    private static final long COLLAPSE_DURATION = 200;

    private final ListViewWrapper listViewWrapper;
    private final DismissCallback callback;
    private final List<DismissedItem> pendingItems = new ArrayList<DismissedItem>();
    private final List<View> animatedViews = new ArrayList<View>();
    private final List<Integer> originalHeights = new ArrayList<Integer>();
    private int runningCount;

    public FlingDismissListener(ListViewWrapper listViewWrapper, DismissCallback callback) {
        this.listViewWrapper = listViewWrapper;
        this.callback = callback;
    }

    public static class DismissedItem {
        public final int position;
        public final Object item;

        public DismissedItem(int position, Object item) {
            this.position = position;
            this.item = item;
        }
    }

    public void dismiss(int position, Object item) {
        pendingItems.add(new DismissedItem(position, item));
        runningCount++;
        final View view = listViewWrapper.getViewForPosition(position);
        if (view == null) {
            onDismissEnd(null, 0);
            return;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = lp.height;
        final int height = view.getHeight();
        AnimatorSet fling = new AnimatorSet();
        fling.playTogether(ObjectAnimator.ofFloat(view, "translationX", 0, listViewWrapper.getListView().getWidth()),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0));
        fling.setDuration(FLING_DURATION);
        ValueAnimator collapse = ValueAnimator.ofInt(height, 1);
        collapse.setDuration(COLLAPSE_DURATION);
        collapse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(fling, collapse);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onDismissEnd(view, originalHeight);
            }
        });
        all.start();
    }

    private void onDismissEnd(View view, int originalHeight) {
        if (view != null) {
            animatedViews.add(view);
            originalHeights.add(originalHeight);
        }
        runningCount--;
        if (runningCount > 0) {
            return;
        }
        Collections.sort(pendingItems, new Comparator<DismissedItem>() {
            @Override
            public int compare(DismissedItem lhs, DismissedItem rhs) {
                return rhs.position - lhs.position;
            }
        });
        DismissedItem[] items = pendingItems.toArray(new DismissedItem[pendingItems.size()]);
        pendingItems.clear();
        callback.onDismiss(listViewWrapper.getListView(), items);
        for (int i = 0; i < animatedViews.size(); i++) {
            View animated = animatedViews.get(i);
            animated.setAlpha(1);
            animated.setTranslationX(0);
            ViewGroup.LayoutParams lp = animated.getLayoutParams();
            lp.height = originalHeights.get(i);
            animated.setLayoutParams(lp);
        }
        animatedViews.clear();
        originalHeights.clear();
    }
}
