/*
 * Process-wide event bus: post reaches current subscribers whose requested class matches; earlier
 * events are not replayed.
 */
package com.dratavia.platform.eventbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBusHelper {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = bus.onNext(event)

    fun <T> toObservable(cls: Class<T>): Observable<T> = bus.ofType(cls)
}
