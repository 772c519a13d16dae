package com.zalnevio.goodio.sidemenu

/**
 * Callbacks for the side menu opening, closing and its progress on the way.
 */
interface SideMenuListener {
    fun onMenuOpened()

    fun onMenuClosed()

    fun onProgress(progress: Float, opening: Boolean)
}
