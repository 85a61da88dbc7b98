package com.selvatix.android.floatingevents;

import android.view.View;

/**
 * The listener interface to react on adapter's item click event
 */
public interface ItemActionListener {
    /**
     * Executes on recycler view item click event
     *
     * @param view     - a clicked view
     * @param position - a position of a clicked event
     */
    void onItemClick(View view, int position);

    /**
     * Executes on recycler view item long click event
     *
     * @param view     - a clicked view
     * @param position - a position of a clicked event
     */
    void onItemLongClick(View view, int position);
}
