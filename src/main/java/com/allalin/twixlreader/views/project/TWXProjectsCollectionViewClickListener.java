/*
 * Feeds each touch the RecyclerView receives through a GestureDetector and, when the detector
 * reports a finished single tap, finds the row under the touch point and passes it with its
 * position to the OnItemClickListener. The RecyclerView never hands the gesture over to this
 * listener, so onTouchEvent and the disallow callback are left empty.
 */
package com.allalin.twixlreader.views.project;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on the rows of a RecyclerView with their adapter position. Touches are never
 * intercepted, so scrolling and pull-to-refresh keep working.
 */
public final class TWXProjectsCollectionViewClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public TWXProjectsCollectionViewClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Only onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true only on
        // the finger-up of a tap, not on scrolls, flings or long presses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        boolean tapped = gestureDetector.onTouchEvent(e);
        // Uses the coordinates of the finger-up event, so the row reported is the one the finger
        // left, which can be null over empty space.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (tapped && child != null && listener != null) {
            int position = recyclerView.getChildAdapterPosition(child);
            // Skips rows that have no adapter position, such as a row that is being removed.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // Returning false on every event leaves scrolling to the RecyclerView, so the tap check
        // only watches the events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
