package com.zalnevio.goodio.ui.myvideos

import io.reactivex.functions.Function as f_2

/**
 * Wraps a Kotlin function so a method reference fits where f_2 is expected.
 */
internal class ApplyFunction<T, R>(private val function: (T) -> R) : f_2<T, R> {
    override fun apply(t: T): R? {
        return function(t)
    }
}
