// Stand-in for RxLife (com.rxjava.rxlife): disposes an Observable's subscription when its LifecycleOwner is destroyed.
package com.rxjava.rxlife

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

fun <T : Any> Observable<T>.life(owner: LifecycleOwner) = ObservableLife(this, owner)

class ObservableLife<T : Any>(private val source: Observable<T>, private val owner: LifecycleOwner) {
    fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable {
        val disposable = source.subscribe(Consumer { onNext(it) }, Consumer { onError(it) })
        val bind = Runnable {
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                disposable.dispose()
            } else {
                owner.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            disposable.dispose()
                            source.lifecycle.removeObserver(this)
                        }
                    }
                })
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) bind.run() else Handler(Looper.getMainLooper()).post(bind)
        return disposable
    }
}
