// A small replacement for the library SmartRefreshLayout (1.x), written from the app's callers:
// the type the refresh and load-more listeners receive; the callers use it only as that argument.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, while the library's RefreshLayout declares the layout's methods, such as
 * finishRefresh.
 */
public interface RefreshLayout {
}
