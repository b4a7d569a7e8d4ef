/*
 * Draws the theme's list divider drawable after each visible RecyclerView child and reserves room
 * for it. In vertical orientation getItemOffsets adds the divider's intrinsic height below each
 * item; in horizontal orientation it adds the intrinsic width to the right. onDraw paints the
 * divider into exactly that gap, using the orientation that setOrientation checked.
 */
package com.garnevan.azbrowser.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] attrs = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;

    /**
     * Default divider will be used
     */
    public ListDividerDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(attrs);
        // Only one attribute was requested, so it is read at index 0; the TypedArray must be
        // recycled once the drawable has been taken out.
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager orientations are accepted, and onDraw and
        // getItemOffsets treat any value other than VERTICAL as horizontal.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the parent's width inside its padding, and its top sits just past the
        // child's bottom margin. Example: child bottom 200, bottomMargin 4 and intrinsic height 2
        // give a strip from 204 to 206.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            // The filter is applied again for every child, tinting the one shared drawable with a
            // translucent white overlay before it is drawn.
            divider.setColorFilter(0x33FFFFFF, PorterDuff.Mode.OVERLAY);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.setColorFilter(0x33FFFFFF, PorterDuff.Mode.OVERLAY);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Space is added only on the bottom or right edge, which is where drawVertical and
            // drawHorizontal paint the divider.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
