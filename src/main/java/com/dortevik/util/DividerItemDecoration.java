/*
 * Draws the theme's listDivider drawable under each child of a RecyclerView. getItemOffsets
 * reserves the divider's height below every row, and onDraw paints it into that space. If the
 * theme has no divider, nothing is reserved and nothing is drawn.
 */
package com.dortevik.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider under each row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private final Drawable divider;

    public DividerItemDecoration(Context context)
    {
        // The theme is asked for the single attribute listDivider, which sits at index 0 of the
        // returned TypedArray.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been read from it.
        attributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // The bottom offset adds the divider's height below the row, so the divider has space to
        // be drawn in without covering the next row.
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        if(divider == null)
            return;
        for(int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            // The divider starts at the child's bottom edge, inside the space that getItemOffsets
            // set aside.
            int top = child.getBottom();
            divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
