package com.zalnevio.goodio.sidemenu

/**
 * Callbacks for playback start, stop and progress updates.
 */
interface PlaybackListener {
    fun onMenuOpened()

    fun onMenuClosed()

    fun onProgress(progress: Float, duration: Boolean)
}
