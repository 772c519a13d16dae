package com.zalnevio.goodio.sidemenu

/**
 * Holds one side-menu entry: an icon resource id and its label.
 */
class SideMenuItem(val iconRes: Int, val label: String)
