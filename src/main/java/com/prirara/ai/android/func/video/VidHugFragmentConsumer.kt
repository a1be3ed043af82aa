package com.prirara.ai.android.func.video

import java.util.function.Consumer

/**
 * Forwards each boolean result, with both captured strings, to VidHugFragment.onResult.
 */
class VidHugFragmentConsumer(
    private val fragment: VidHugFragment,
    private val text1: String,
    private val text2: String
) : Consumer<Boolean> {
    override fun accept(it: Boolean) {
        VidHugFragment.onResult(fragment, text1, text2, it)
    }
}
