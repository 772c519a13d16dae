/*
 * Logs any error an RxJava stream passes to it, at debug level through Timber.
 */
package com.zalnevio.goodio.tag

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable?> {
    override fun accept(t: Throwable?) {
        timber.log.Timber.d("FIND TAG error $t")
    }
}
