package com.zalnevio.goodio.ui.myvideos

import io.reactivex.functions.Function

/**
 * Wraps a Kotlin function so a method reference fits where an RxJava Function is expected.
 */
internal class ApplyFunction<T, R>(private val function: (T) -> R) : Function<T, R> {
    override fun apply(t: T): R? {
        return function(t)
    }
}
