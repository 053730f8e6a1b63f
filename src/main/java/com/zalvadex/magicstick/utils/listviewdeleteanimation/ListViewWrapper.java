package com.zalvadex.magicstick.utils.listviewdeleteanimation;

import android.view.View;
import android.widget.ListView;

/**
 * Maps adapter positions of a ListView to its row views.
 */
public class ListViewWrapper {
    private final ListView listView;

    public ListViewWrapper(ListView listView) {
        this.listView = listView;
    }

    public ListView getListView() {
        return listView;
    }

    /** The row view of an adapter position, or null when the row is not on screen. */
    public View getViewForPosition(int position) {
        int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        if (index < 0 || index >= listView.getChildCount()) {
            return null;
        }
        return listView.getChildAt(index);
    }
}
