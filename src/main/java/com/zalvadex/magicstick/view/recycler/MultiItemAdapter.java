package com.zalvadex.magicstick.view.recycler;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * BaseItemAdapter whose layout hook is called initItemTypes.
 */
public abstract class MultiItemAdapter<T extends MultiItemEntity> extends BaseItemAdapter<T> {

    public MultiItemAdapter(List<T> data) {
        super(data);
    }

    protected abstract void initItemTypes();

    @Override
    protected void registerItemTypes() {
        initItemTypes();
    }
}
