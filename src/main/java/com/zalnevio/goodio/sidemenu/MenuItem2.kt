package com.zalnevio.goodio.sidemenu

/**
 * iconRes goes to setImageResource, so it must be a drawable resource id.
 */
class MenuItem2(val iconRes: Int, val label: String)
