/*
 * Maps any upstream item, whatever its value, to a single 0 emitted forty seconds later, so
 * Img2ImgFlatMapper can use it as a delay step.
 */
package com.prirara.ai.android.func.video

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit

internal object Img2ImgDelayMapper : Function<Any, ObservableSource<Int>> {
    override fun apply(completion: Any): ObservableSource<Int> {
        return Observable.just(0).delay(40, TimeUnit.SECONDS)
    }
}
