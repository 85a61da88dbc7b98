/*
 * Forwards a long press on a list row to the adapter's action listener, passing the view and the
 * holder's adapter position.
 */
package com.selvatix.android.floatingevents;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final EventsAdapter.MyItemViewHolder holder;
    final EventsAdapter adapter;

    ItemLongClickListener(EventsAdapter.MyItemViewHolder _holder, EventsAdapter _adapter) {
        holder = _holder;
        adapter = _adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        adapter.actionListener.onItemLongClick(view, holder.getAdapterPosition());
        // Returning false leaves the long press unconsumed, so the view still treats it as
        // unhandled.
        return false;
    }
}
