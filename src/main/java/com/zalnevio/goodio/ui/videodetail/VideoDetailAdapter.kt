package com.zalnevio.goodio.ui.videodetail

import android.content.res.Resources

/**
 * Uses the system display density; at density 2.0, 30 px gives 15 dp.
 */
fun pxToDp(px: Int): Int {
    return (px / Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Truncates toward zero: at density 1.5, 3 dp gives 4 px.
 */
fun dpToPx(dp: Int): Int {
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}
