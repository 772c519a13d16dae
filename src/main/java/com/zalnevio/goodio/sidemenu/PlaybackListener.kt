package com.zalnevio.goodio.sidemenu

/**
 * Callbacks for playback start, stop and progress updates.
 */
interface PlaybackListener {
    fun onStart()

    fun onStop()

    fun onProgress(progress: Float, duration: Boolean)
}
