package com.zalnevio.goodio

import android.content.Context
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext

/**
 * The queue of the cast device in the current cast session, which the cast options act on; empty
 * while no session is connected.
 */
class QueueMenuProvider private constructor(private val context: Context) {

    private val mediaStatus: MediaStatus?
        get() = CastContext.getSharedInstance(context).sessionManager.currentCastSession?.remoteMediaClient?.mediaStatus

    val queueSize: Int
        get() = mediaStatus?.queueItemCount ?: 0

    val isQueueEmpty: Boolean
        get() = mediaStatus?.queueItems.isNullOrEmpty()

    companion object {
        @JvmStatic
        fun get(context: Context): QueueMenuProvider {
            return QueueMenuProvider(context.applicationContext)
        }
    }
}
