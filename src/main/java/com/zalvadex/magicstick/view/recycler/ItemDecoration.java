package com.zalvadex.magicstick.view.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Draws a divider under every row and pins the header of the group at the top of the list: the
 * nearest row above the first visible one whose item type is the header type. The next group's
 * header pushes the pinned one up. The pinned header is only drawn, so touches on it are
 * dispatched here: a tap on one of the clickable ids goes to ItemClickListener.onChildClick, a
 * tap elsewhere on it to onItemClick, a long press to onItemLongClick.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerType;
    private final int dividerRes;
    private final boolean drawLastDivider;
    private final boolean stickyHeaderEnabled;
    private final int[] clickableIds;
    private final ItemClickListener listener;

    private Drawable divider;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.ViewHolder headerHolder;
    /** Adapter position of the header the pinned copy shows. */
    private int headerPosition = RecyclerView.NO_POSITION;
    private boolean headerDirty = true;
    /** Top of the pinned copy relative to the list's top padding; negative while pushed up. */
    private int headerOffset;
    private boolean headerShown;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            headerDirty = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            headerDirty = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            headerDirty = true;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            headerDirty = true;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            headerDirty = true;
        }
    };

    protected ItemDecoration(Builder builder) {
        this.headerType = builder.headerType;
        this.dividerRes = builder.dividerRes;
        this.drawLastDivider = builder.drawLastDivider;
        this.stickyHeaderEnabled = builder.stickyHeaderEnabled;
        this.clickableIds = builder.clickableIds;
        this.listener = builder.listener;
    }

    /** Item type of the group headers this decoration pins. */
    public int getHeaderType() {
        return headerType;
    }

    public static class Builder {
        int headerType;
        int dividerRes;
        boolean drawLastDivider;
        boolean stickyHeaderEnabled = true;
        int[] clickableIds = new int[0];
        ItemClickListener listener;

        /**
         * @param headerType the item type of the group header rows
         */
        public Builder(int headerType) {
            this.headerType = headerType;
        }

        /** Drawable drawn under each row; none when not set. */
        public Builder setDivider(int drawableRes) {
            this.dividerRes = drawableRes;
            return this;
        }

        /** Whether the last row gets a divider too. */
        public Builder setDrawLastDivider(boolean drawLastDivider) {
            this.drawLastDivider = drawLastDivider;
            return this;
        }

        public Builder setStickyHeaderEnabled(boolean enabled) {
            this.stickyHeaderEnabled = enabled;
            return this;
        }

        /** Views in the header layout whose taps are reported with their own id. */
        public Builder setClickableIds(int... ids) {
            this.clickableIds = ids;
            return this;
        }

        public Builder setOnItemClickListener(ItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ItemDecoration build() {
            return new ItemDecoration(this);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        attach(parent);
        int position = parent.getChildAdapterPosition(view);
        if (divider == null || position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (!drawLastDivider && position == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, 0, dividerHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        attach(parent);
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || (!drawLastDivider && position == state.getItemCount() - 1)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(child.getLeft(), top, child.getRight(), top + dividerHeight());
            divider.draw(c);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        attach(parent);
        headerShown = stickyHeaderEnabled && updatePinnedHeader(parent);
        if (!headerShown) {
            return;
        }
        c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + headerOffset);
        headerHolder.itemView.draw(c);
        c.restore();
    }

    private int dividerHeight() {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    private void attach(RecyclerView parent) {
        if (recyclerView != parent) {
            recyclerView = parent;
            if (dividerRes != 0) {
                divider = ContextCompat.getDrawable(parent.getContext(), dividerRes);
            }
            final GestureDetector detector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    dispatch(e, false);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dispatch(e, true);
                }
            });
            parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                private boolean onHeader;

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        onHeader = headerShown && e.getY() >= rv.getPaddingTop() + headerOffset
                                && e.getY() < rv.getPaddingTop() + headerOffset + headerHolder.itemView.getHeight();
                    }
                    if (onHeader) {
                        detector.onTouchEvent(e);
                    }
                    return onHeader;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    detector.onTouchEvent(e);
                }
            });
        }
        if (adapter != parent.getAdapter()) {
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(dataObserver);
            }
            adapter = parent.getAdapter();
            if (adapter != null) {
                adapter.registerAdapterDataObserver(dataObserver);
            }
            headerHolder = null;
            headerPosition = RecyclerView.NO_POSITION;
            headerShown = false;
        }
    }

    /**
     * Finds the header of the first visible row, binds the pinned copy to it and works out how far
     * the next header pushes it up. False when there is nothing to pin: no header above, or the
     * header itself is the first row and still fully in place.
     */
    private boolean updatePinnedHeader(RecyclerView parent) {
        if (adapter == null || parent.getChildCount() == 0) {
            return false;
        }
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        int position = firstPosition;
        while (position >= 0 && adapter.getItemViewType(position) != headerType) {
            position--;
        }
        if (position < 0) {
            return false;
        }
        if (position == firstPosition && first.getTop() >= parent.getPaddingTop()) {
            return false;
        }
        if (headerHolder == null) {
            headerHolder = adapter.createViewHolder(parent, headerType);
            headerDirty = true;
        }
        View header = headerHolder.itemView;
        if (headerDirty || position != headerPosition) {
            headerDirty = false;
            headerPosition = position;
            adapter.bindViewHolder(headerHolder, position);
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        headerOffset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition > position && adapter.getItemViewType(childPosition) == headerType) {
                int top = child.getTop() - parent.getPaddingTop();
                if (top < header.getHeight()) {
                    headerOffset = top - header.getHeight();
                }
                break;
            }
        }
        return true;
    }

    private void dispatch(MotionEvent e, boolean longPress) {
        if (!headerShown || listener == null) {
            return;
        }
        View header = headerHolder.itemView;
        int x = (int) e.getX() - recyclerView.getPaddingLeft();
        int y = (int) e.getY() - recyclerView.getPaddingTop() - headerOffset;
        // The smallest hit wins, so a clickable view nested in another clickable one gets its tap.
        View target = null;
        int targetArea = Integer.MAX_VALUE;
        for (int id : clickableIds) {
            View view = header.findViewById(id);
            Rect rect = view == null ? null : rectInHeader(header, view);
            if (rect != null && rect.contains(x, y) && rect.width() * rect.height() < targetArea) {
                target = view;
                targetArea = rect.width() * rect.height();
            }
        }
        int position = headerPosition;
        if (adapter instanceof BaseQuickAdapter) {
            position -= ((BaseQuickAdapter) adapter).getHeaderLayoutCount();
        }
        if (longPress) {
            View view = target != null ? target : header;
            listener.onItemLongClick(view, target != null ? target.getId() : View.NO_ID, position);
        } else if (target != null) {
            listener.onChildClick(target, target.getId(), position);
        } else {
            listener.onItemClick(header, View.NO_ID, position);
        }
    }

    /** The view's bounds in the header's coordinates; null when it or a parent is not visible. */
    private static Rect rectInHeader(View header, View view) {
        int left = 0;
        int top = 0;
        View current = view;
        while (current != header) {
            if (current.getVisibility() != View.VISIBLE) {
                return null;
            }
            left += current.getLeft();
            top += current.getTop();
            current = (View) current.getParent();
        }
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
