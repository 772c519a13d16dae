/*
 * Process-wide publish/subscribe hub where posted objects reach current observers of a matching
 * type, with no replay to later subscribers.
 */
package com.zalnevio.goodio.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object EventBus {

    private val subject = PublishSubject.create<Any>()

    fun post(event: Any) {
        subject.onNext(event)
    }

    fun <T : Any> observe(eventType: Class<T>): Observable<T> {
        return subject.ofType(eventType)
    }

}
