/*
 * The outer class has no instances and only groups BadgeHolderLayout. The layout adds its badge in
 * init, before any inflated children, then lifts it to the front once inflation ends. setCount
 * sets its text and visibility, and setCountWithAnimation adds a scale-in on top of that.
 */
package com.zalnevio.goodio.ui.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Count badges for icon buttons. In a layout: `<view class="...BadgeHolderView$BadgeHolderLayout">`
 * around the icon; the count shows in a small badge at its top end corner, hidden at zero.
 */
class BadgeHolderView private constructor() {

    class BadgeHolderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {

        private val badge = TextView(context).apply {
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35))
            // The Kotlin textSize setter calls setTextSize(float), which reads the value as sp.
            textSize = 10f
            gravity = Gravity.CENTER
            visibility = View.GONE
        }

        init {
            addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }

        override fun onFinishInflate() {
            super.onFinishInflate()
            // Children inflated from XML are added after the badge, so without this the icon would
            // draw over it.
            badge.bringToFront()
        }

        fun setCount(count: Int) {
            badge.text = count.toString()
            // Zero and negative counts both hide the badge, though its text is still updated.
            badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        }

        fun setCountWithAnimation(count: Int) {
            setCount(count)
            // Scale restarts from 0 on every call; at count 0 the badge is GONE, so the animation
            // runs unseen.
            badge.scaleX = 0f
            badge.scaleY = 0f
            badge.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
        }
    }
}
