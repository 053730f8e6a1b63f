package com.zalvadex.magicstick.view.recycler;

import android.view.View;

/**
 * Listener of DividerConfig: onItemClick gets every tap on the pinned header (on a clickable id or
 * elsewhere), onItemLongClick a long press. onItemChildClick is not called by the decoration.
 */
public interface OnItemActionListener {
    void onItemClick(View view, int groupPosition, int childPosition);

    void onItemLongClick(View view, int groupPosition, int childPosition);

    void onItemChildClick(View view, int groupPosition, int childPosition);
}
