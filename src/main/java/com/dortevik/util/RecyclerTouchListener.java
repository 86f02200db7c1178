/*
 * Turns touches on a RecyclerView into tap and long-press callbacks with the row's adapter
 * position. onInterceptTouchEvent feeds every event to a GestureDetector and reports a tap for the
 * row under the finger. The detector's onLongPress reports a long press itself. Touches are never
 * consumed, so the list keeps scrolling as usual.
 */
package com.dortevik.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap or a long press on a row of the list, with the row's adapter position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener
{
    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;

    public interface ClickListener
    {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener)
    {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Returning true makes gestureDetector.onTouchEvent return true on the UP event of
                // a tap, which is the event that onInterceptTouchEvent turns into onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                // The row is found from the press location at the time the long press fires.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(child != null)
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e)
    {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Every event goes to the detector only while it is over a row, and onClick fires on the
        // event where the detector reports a tap.
        if(child != null && gestureDetector.onTouchEvent(e))
            clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
        // Returning false leaves the gesture with the RecyclerView, so it still scrolls and
        // onTouchEvent here is never needed.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e)
    {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }
}
