// Stand-in for chad BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad, JitPack only; not served):
// MultiItemEntity, a row that names its item type for BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
