/*
 * Forwards a click on a list row to the adapter's action listener, passing the clicked view and
 * the row's position.
 */
package com.selvatix.android.floatingevents;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final EventsAdapter.MyItemViewHolder holder;
    final EventsAdapter adapter;

    ItemClickListener(EventsAdapter.MyItemViewHolder _holder, EventsAdapter _adapter) {
        holder = _holder;
        adapter = _adapter;
    }

    @Override
    public void onClick(View view) {
        // The position is read when the click happens, not when the row was bound.
        adapter.actionListener.onItemClick(view, holder.getLayoutPosition());
    }
}
