/*
 * Reserves height plus twice the margin below every row and draws the line in the middle of that
 * gap. The line spans the parent's width inside its paddings, not the child's width. The Builder
 * resolves resource ids to pixels and a colour int before the private constructor runs.
 */
package com.zalnevio.goodio.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a line under each row of a vertical list, with a margin above and below it. The Builder
 * takes the height, margin and colour as resource ids.
 */
class DividerItemDecoration private constructor(private val height: Int, private val margin: Int, color: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Example: height 1 and margin 8 reserve 17 px, with the line running from 8 to 9 px below
        // the child.
        outRect.set(0, 0, 0, height + 2 * margin)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            // The child's bottom plus the margin gives the line's top.
            val top = (parent.getChildAt(i).bottom + margin).toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + height, paint)
        }
    }

    class Builder(private val context: Context) {
        private var height = 0
        private var margin = 0
        private var color = 0

        fun setDividerDimension(dimenRes: Int) = apply { height = context.resources.getDimensionPixelSize(dimenRes) }

        fun setDividerMarginVertical(dimenRes: Int) = apply { margin = context.resources.getDimensionPixelSize(dimenRes) }

        fun setDividerColor(colorRes: Int) = apply { color = ContextCompat.getColor(context, colorRes) }

        /**
         * Any setter not called leaves its value at 0: a zero height draws nothing, and colour 0
         * is transparent.
         */
        fun build() = DividerItemDecoration(height, margin, color)
    }
}
