// Stand-in for lcodecore TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout 1.0.7; not served):
// RefreshListenerAdapter, the listener of TwinklingRefreshLayout with no-op callbacks.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
