package com.prirara.ai.android.func.video

import java.util.function.Consumer

/**
 * Forwards each boolean result, with the input image and the payment kind, to VidHugFragment.onResult.
 */
class VidHugFragmentConsumer(
    private val fragment: VidHugFragment,
    private val initImage: String,
    private val isUseGems: String
) : Consumer<Boolean> {
    override fun accept(result: Boolean) {
        VidHugFragment.onResult(fragment, initImage, isUseGems, result)
    }
}
