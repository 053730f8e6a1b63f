package com.zalvadex.magicstick.view.recycler;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of a grouped list: its data, its item type (the layout registered for it in the
 * adapter) and the title of the group it belongs to.
 */
public class ManagerItem<T> implements MultiItemEntity {
    private T data;
    private int itemType;
    private String title;

    public ManagerItem(T data, int itemType, String title) {
        this.data = data;
        this.itemType = itemType;
        this.title = title;
    }

    public T getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }
}
