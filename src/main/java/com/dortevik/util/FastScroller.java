/*
 * Shows a drag handle beside a RecyclerView. The scroll listener calls update, which hides the
 * view when the list fits and redraws it otherwise. onDraw places the handle by the list's scroll
 * fraction. A drag maps the touch height to an adapter position and scrolls there. setRecyclerView
 * must be called first; until then the view draws nothing and ignores touches.
 */
package com.dortevik.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A handle beside a list that follows its scroll position and scrolls the list when dragged. It
 * shows only while the list is longer than its view.
 */
public class FastScroller extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Held in a field so the same listener object can be removed when the list changes.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            update();
        }
    };
    private RecyclerView recyclerView;
    /**
     * The number of items per row in a grid, so that a drag scrolls to the start of a row; it is
     * at least 1.
     */
    private int span = 1;

    public FastScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setColor(0xFF757575);
    }

    public void setRecyclerView(RecyclerView recyclerView, int span)
    {
        // The listener is removed from the previous list, so a list that was replaced no longer
        // moves this handle.
        if(this.recyclerView != null)
            this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        // Clamped to 1 so that the division by span in onTouchEvent never divides by zero.
        this.span = Math.max(1, span);
        recyclerView.addOnScrollListener(scrollListener);
        update();
    }

    public void update()
    {
        boolean scrollable = recyclerView != null && recyclerView.computeVerticalScrollRange() > recyclerView.getHeight();
        // INVISIBLE, not GONE, keeps the view's space in the layout when it hides.
        setVisibility(scrollable ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(recyclerView == null)
            return;
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // The fraction runs from 0 at the top to 1 at the bottom. With a range of 700 and an
        // offset of 350, it is 0.5.
        float fraction = range > 0 ? (float) recyclerView.computeVerticalScrollOffset() / range : 0;
        float handle = getHeight() / 8f;
        // The handle is one eighth of the view's height. With a height of 800, the handle is 100,
        // and a fraction of 0.5 puts its top at 0.5 × 700 = 350.
        float top = fraction * (getHeight() - handle);
        canvas.drawRoundRect(getWidth() / 4f, top, getWidth() * 3 / 4f, top + handle, getWidth() / 4f, getWidth() / 4f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(recyclerView == null || recyclerView.getAdapter() == null)
            return false;
        int action = event.getActionMasked();
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
        {
            // The touch height is clamped to [0, 1], so a drag above or below the view scrolls to
            // the first or last item.
            float fraction = Math.max(0, Math.min(1, event.getY() / getHeight()));
            int position = (int) (fraction * (recyclerView.getAdapter().getItemCount() - 1));
            // The position is rounded down to the start of its row. With 10 items, a touch at 0.8
            // gives (int) 7.2 = 7, and with a span of 3 the list scrolls to 6.
            recyclerView.scrollToPosition(position / span * span);
            update();
            return true;
        }
        // Returning true for DOWN and MOVE keeps this view receiving the gesture. UP also counts
        // as handled, and any other action does not.
        return action == MotionEvent.ACTION_UP;
    }
}
