/*
 * Turns a stream of completion signals into a stream of zeros, each arriving forty seconds after
 * its signal; flatMap lets these delays overlap.
 */
package com.prirara.ai.android.func.video

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

internal object Img2ImgFlatMapper : Function<Observable<Any>, ObservableSource<Int>> {
    override fun apply(completions: Observable<Any>): ObservableSource<Int> {
        return completions.flatMap(Img2ImgDelayMapper)
    }
}
