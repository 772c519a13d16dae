package com.zalnevio.goodio.sidemenu

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringConfig
import com.facebook.rebound.SpringSystem

/**
 * The side menu: a panel inflated from a layout and laid over the activity's content, which
 * slides in from its side on a spring and dims what lies under it. Dragging it back by more than
 * the drag offset (a share of its width) closes it, a tap beside it too. The listener hears when
 * it has opened or closed, and its progress on the way.
 */
class SideMenuView(activity: Activity, layout: Int) : FrameLayout(activity) {

    /** The side the menu comes from: the start, the only one created. */
    class Direction private constructor() {
        companion object {
            fun create() = Direction()
        }
    }

    private val shade = View(activity)
    private val panel: View = LayoutInflater.from(activity).inflate(layout, this, false)
    private val spring: Spring = SpringSystem.create().createSpring()
    private var listener: SideMenuListener? = null
    private var fadeEnabled = false
    private var dragOffset = 0.5f
    private var opening = false
    private var downX = 0f

    init {
        shade.setBackgroundColor(Color.BLACK)
        shade.alpha = 0f
        addView(shade, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val params = LayoutParams(panel.layoutParams ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        params.gravity = Gravity.START or Gravity.FILL_VERTICAL
        addView(panel, params)
        isClickable = true
        visibility = View.GONE
        activity.findViewById<ViewGroup>(android.R.id.content)
                .addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        spring.addListener(object : SimpleSpringListener() {
            override fun onSpringUpdate(spring: Spring) = show(spring.currentValue.toFloat())

            override fun onSpringAtRest(spring: Spring) {
                if (spring.currentValue >= 1.0) {
                    listener?.onMenuOpened()
                } else {
                    visibility = View.GONE
                    listener?.onMenuClosed()
                }
            }
        })
    }

    fun setMenuListener(listener: SideMenuListener) {
        this.listener = listener
    }

    fun setFadeEnable(enabled: Boolean) {
        fadeEnabled = enabled
    }

    fun setChildSpringConfig(config: SpringConfig) {
        spring.springConfig = config
    }

    fun setDragOffset(offset: Float) {
        dragOffset = offset
    }

    @Suppress("UNUSED_PARAMETER")
    fun setDirection(direction: Direction) {
    }

    fun open() {
        opening = true
        visibility = View.VISIBLE
        spring.endValue = 1.0
    }

    fun close() {
        opening = false
        spring.endValue = 0.0
    }

    private fun show(progress: Float) {
        val width = if (panel.width > 0) panel.width else resources.displayMetrics.widthPixels
        panel.translationX = -(1 - progress) * width
        shade.alpha = if (fadeEnabled) progress * 0.5f else 0f
        listener?.onProgress(progress, opening)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val width = if (panel.width > 0) panel.width.toFloat() else 1f
        val pulled = (downX - event.x) / width
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_MOVE -> if (pulled > 0) spring.setCurrentValue(1.0 - pulled)
            MotionEvent.ACTION_UP -> if (pulled > dragOffset || event.x > width) close() else open()
        }
        return true
    }
}
