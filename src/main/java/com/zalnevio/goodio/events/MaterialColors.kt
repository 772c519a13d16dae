package com.zalnevio.goodio.events

import android.graphics.Color
import com.zalnevio.goodio.RumbleApp

object MaterialColors {
    // Picks a random color from the "mdcolor_<type>" array resource, blue if there is none
    fun colorForType(typeColor: String) : Int {
        val c = RumbleApp.getAppContext()
        val id = c.resources.getIdentifier("mdcolor_$typeColor", "array",  c.packageName)
        var color = Color.BLUE
        // getIdentifier returns 0 when no such array exists.
        if (id != 0) {
            val arr = c.resources.obtainTypedArray(id)
            // The index falls in 0 until length; five colours give 0 to 4.
            color = arr.getColor((Math.random() * arr.length()).toInt(), Color.BLUE)
        }
        return color
    }
}
