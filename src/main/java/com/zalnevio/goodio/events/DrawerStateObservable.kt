package com.zalnevio.goodio.events

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import io.reactivex.Observable

/**
 * Tells whether the soft keyboard drawer of the activity is open, on each change: the keyboard
 * covers the lower part of the window, so more than a quarter of the content left out of the
 * visible frame means it is open.
 */
class DrawerStateObservable(private val activity: Activity) {

    fun observe(): Observable<DrawerState> {
        return Observable.create<DrawerState> { emitter ->
            val content = activity.findViewById<View>(android.R.id.content)
            val listener = ViewTreeObserver.OnGlobalLayoutListener {
                val visible = Rect()
                content.getWindowVisibleDisplayFrame(visible)
                val height = content.rootView.height
                emitter.onNext(if (height - visible.bottom > height / 4) DrawerState.OPENED else DrawerState.CLOSED)
            }
            content.viewTreeObserver.addOnGlobalLayoutListener(listener)
            emitter.setCancellable { content.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
        }.distinctUntilChanged()
    }
}
