/*
 * Glide transformation that rounds bitmap corners by a radius given in dp and converted to pixels.
 */
package com.prirara.ai.android.views

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class CornerTransform(context: Context, radiusDp: Int) : BitmapTransformation() {
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 8 dp at density 2.75 is 22.0 +
     * 0.5, which gives 22.
     */
    private val radiusPx = (radiusDp * context.resources.displayMetrics.density + 0.5f).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radiusPx)

    /**
     * The cache key, equals and hashCode all depend on radiusPx, so Glide reuses a cached result
     * only for the same pixel radius.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("CornerTransform$radiusPx".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is CornerTransform && other.radiusPx == radiusPx

    override fun hashCode(): Int = "CornerTransform".hashCode() * 31 + radiusPx
}
