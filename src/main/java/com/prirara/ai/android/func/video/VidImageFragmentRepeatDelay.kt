/*
 * Emits a single item 15 seconds after each completion signal, which makes repeatWhen resubscribe
 * the result request at that interval.
 */
package com.prirara.ai.android.func.video

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit

object VidImageFragmentRepeatDelay : Function<Any, ObservableSource<Int>> {
    override fun apply(completion: Any): ObservableSource<Int> {
        return Observable.just(0).delay(15, TimeUnit.SECONDS)
    }
}
