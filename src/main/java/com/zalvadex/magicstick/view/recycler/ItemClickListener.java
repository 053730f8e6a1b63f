package com.zalvadex.magicstick.view.recycler;

import android.view.View;

/**
 * Receives touches on the pinned group header that ItemDecoration draws. id is the id of the
 * touched view from the clickable ids, or View.NO_ID for the rest of the header; position is the
 * header's index in the adapter's data list. Every method is a no-op, so a listener overrides only
 * what it needs; onChildClick and onItemLongClick hand over to onItemChildClick and
 * onItemChildLongClick unless overridden.
 */
public abstract class ItemClickListener {

    /** A tap on one of the clickable ids. */
    public void onChildClick(View view, int id, int position) {
        onItemChildClick(view, id, position);
    }

    /** A tap on the header outside the clickable ids. */
    public void onItemClick(View view, int id, int position) {
    }

    /** A long press on the header. */
    public void onItemLongClick(View view, int id, int position) {
        onItemChildLongClick(view, id, position);
    }

    public void onItemChildClick(View view, int id, int position) {
    }

    public void onItemChildLongClick(View view, int id, int position) {
    }

    /** The pinned header is only drawn, so no checkable view in it reports a change. */
    public void onItemChildCheckedChanged(View view, int id, int position) {
    }
}
