/*
 * Reserves height pixels under every row and paints a rectangle of that height in the gap during
 * onDraw. The Builder turns resource ids into pixel sizes and a colour int before the private
 * constructor stores them. The paint keeps its one colour for the life of the decoration.
 */
package com.zalnevio.goodio.events;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of one colour below each item, inset by the padding on both sides.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Both the gap reserved under each row and the thickness of the line. It stays 0 if setHeight
     * is never called, so no gap is reserved.
     */
    private final int height;
    private final int padding;
    private final Paint paint = new Paint();

    private DividerDecoration(int height, int padding, int color) {
        this.height = height;
        this.padding = padding;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item gets the gap too, so a line shows under it.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Example: a child spanning x 0 to 400 with bottom 100, padding 16 and height 2 gives
            // a rect from (16,100) to (384,102). Drawn in onDraw, so it lies beneath the item
            // views.
            c.drawRect(child.getLeft() + padding, child.getBottom(), child.getRight() - padding, child.getBottom() + height, paint);
        }
    }

    /** Takes resource ids: dimensions for the height and padding, a colour for the line. */
    public static class Builder {
        private final Context context;
        private int height;
        private int padding;
        /**
         * Left at 0 if setColor is never called; colour int 0 is fully transparent.
         */
        private int color;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHeight(int dimenId) {
            // getDimensionPixelSize rounds to whole pixels, and any non-zero size becomes at least
            // 1.
            height = context.getResources().getDimensionPixelSize(dimenId);
            return this;
        }

        public Builder setPadding(int dimenId) {
            padding = context.getResources().getDimensionPixelSize(dimenId);
            return this;
        }

        public Builder setColor(int colorId) {
            color = ContextCompat.getColor(context, colorId);
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(height, padding, color);
        }
    }
}
