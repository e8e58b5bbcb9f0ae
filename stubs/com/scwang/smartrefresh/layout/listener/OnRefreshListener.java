// A small replacement for the library SmartRefreshLayout (1.x), written from the app's callers:
// called when the user pulls the content down from its top.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
