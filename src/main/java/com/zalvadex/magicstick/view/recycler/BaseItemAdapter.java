package com.zalvadex.magicstick.view.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Grouped list adapter: each row picks its layout by its item type. Subclasses register the
 * layouts in registerItemTypes and bind a row in convert.
 */
public abstract class BaseItemAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {
    private boolean itemTypesRegistered;

    public BaseItemAdapter(List<T> data) {
        super(data);
    }

    /**
     * Calls addItemType for every row type. It runs when the first row is created, not in the
     * constructor, so it may read fields the subclass sets after super().
     */
    protected abstract void registerItemTypes();

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (!itemTypesRegistered) {
            itemTypesRegistered = true;
            registerItemTypes();
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    /**
     * In a grid, the rows an ItemDecoration pins as group headers take a whole line, like the
     * header and footer blocks.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager gridManager = (GridLayoutManager) manager;
        final GridLayoutManager.SpanSizeLookup blockLookup = gridManager.getSpanSizeLookup();
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            if (recyclerView.getItemDecorationAt(i) instanceof ItemDecoration) {
                final int headerType = ((ItemDecoration) recyclerView.getItemDecorationAt(i)).getHeaderType();
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) == headerType ? gridManager.getSpanCount() : blockLookup.getSpanSize(position);
                    }
                });
                return;
            }
        }
    }
}
