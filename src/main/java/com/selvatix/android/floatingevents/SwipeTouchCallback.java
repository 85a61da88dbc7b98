/*
 * Makes event rows in the list swipeable left or right while headers stay fixed, and passes each
 * completed swipe to a listener with the row's adapter position. Only the row's foreground layout
 * is moved and drawn by the default helper, so the background layout behind it shows through as
 * the row slides.
 */
package com.selvatix.android.floatingevents;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.RelativeLayout;

public class SwipeTouchCallback extends ItemTouchHelper.SimpleCallback {
    private FlevRecyclerItemTouchHelperListener listener;

    public SwipeTouchCallback(int dragDirs, int swipeDirs, FlevRecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Get RecyclerView item from the ViewHolder
        RelativeLayout foregroundView = ((EventsAdapter.MyItemViewHolder) viewHolder).foregroundLayout;

        // This cast, and the ones in onChildDrawOver and clearView, hold because getMovementFlags
        // gives header holders no movement, so headers are never swiped.
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is taken from the adapter at the moment the swipe completes.
        listener.onItemSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        if (viewHolder instanceof EventsAdapter.MyItemViewHolder) {
            // no drag, swipe left or right
            return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        } else {
            // Header rows get no flags, so they can be neither dragged nor swiped.
            return 0;
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Get RecyclerView item from the ViewHolder
        EventsAdapter.MyItemViewHolder eventItem = (EventsAdapter.MyItemViewHolder) viewHolder;

        RelativeLayout foregroundView = eventItem.foregroundLayout;

        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);

        // Swiping right hides the background layout, while swiping left or resting at zero shows
        // it.
        if (dX > 0) {
            eventItem.backgroundLayout.setVisibility(View.INVISIBLE);
        } else {
            eventItem.backgroundLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Get RecyclerView item from the ViewHolder
        RelativeLayout foregroundView = ((EventsAdapter.MyItemViewHolder) viewHolder).foregroundLayout;

        // Resets the foreground layout's translation when the swipe ends or is cancelled, so a
        // reused holder starts unshifted.
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundView);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // drag is disabled in getMovementFlags
        return true;
    }

    /**
     * direction is ItemTouchHelper.LEFT or RIGHT, the only swipe directions that getMovementFlags
     * enables.
     */
    public interface FlevRecyclerItemTouchHelperListener {
        void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
