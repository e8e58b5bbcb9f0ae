/*
 * Callback for a tap on an adapter row, given the view and position.
 */
package com.zenbedor.ui.user.adapter;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int pos);
}
