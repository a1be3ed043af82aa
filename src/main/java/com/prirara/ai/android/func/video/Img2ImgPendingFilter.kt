/*
 * Passes a video model on only when its status is anything other than exactly "PENDING", compared
 * case-sensitively.
 */
package com.prirara.ai.android.func.video

import com.prirara.ai.android.models.MyVideoModel
import io.reactivex.rxjava3.functions.Predicate

internal object Img2ImgPendingFilter : Predicate<MyVideoModel> {
    override fun test(model: MyVideoModel): Boolean {
        return model.status != "PENDING"
    }
}
