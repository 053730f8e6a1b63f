package com.zalvadex.magicstick.utils.listviewdeleteanimation;

import android.view.ViewGroup;

/**
 * Told once a batch of rows has been flung out of the list; the rows are still in the adapter,
 * and removing them is the callback's job.
 */
public interface DismissCallback {
    void onDismiss(ViewGroup listView, FlingDismissListener.DismissedItem[] dismissedItems);
}
