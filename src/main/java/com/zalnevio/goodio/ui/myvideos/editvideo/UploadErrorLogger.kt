/*
 * Logs a failed upload's message at debug level and shows the user nothing.
 */
package com.zalnevio.goodio.ui.myvideos.editvideo

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object UploadErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Timber.d("UPLOAD ERROR ${e.message}")
    }

}
