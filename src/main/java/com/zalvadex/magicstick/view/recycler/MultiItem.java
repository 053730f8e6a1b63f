package com.zalvadex.magicstick.view.recycler;

/**
 * A ManagerItem whose title is called the group name.
 */
public class MultiItem<T> extends ManagerItem<T> {

    public MultiItem(T data, int itemType, String groupName) {
        super(data, itemType, groupName);
    }

    public String getGroupName() {
        return getTitle();
    }
}
