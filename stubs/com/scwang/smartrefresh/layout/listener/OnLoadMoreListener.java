// A small replacement for the library SmartRefreshLayout (1.x), written from the app's callers:
// called when the user pulls the content up from its bottom.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
