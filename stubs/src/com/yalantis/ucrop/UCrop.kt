// Stand-in for uCrop (com.yalantis.ucrop.UCrop): starts UCropActivity to crop a picture to an aspect ratio.
package com.yalantis.ucrop

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

class UCrop private constructor(private val source: Uri, private val destination: Uri) {
    private var ratioX = 0f
    private var ratioY = 0f

    fun withAspectRatio(x: Float, y: Float) = apply { ratioX = x; ratioY = y }
    fun withOptions(options: Options) = this

    fun start(context: Context, fragment: Fragment, requestCode: Int = REQUEST_CROP) {
        val intent = Intent(context, UCropActivity::class.java)
            .putExtra(EXTRA_INPUT, source)
            .putExtra(EXTRA_OUTPUT, destination)
            .putExtra(EXTRA_RATIO_X, ratioX)
            .putExtra(EXTRA_RATIO_Y, ratioY)
        fragment.startActivityForResult(intent, requestCode)
    }

    class Options {
        fun setHideBottomControls(hide: Boolean) = Unit
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        internal const val EXTRA_INPUT = "com.yalantis.ucrop.InputUri"
        internal const val EXTRA_OUTPUT = "com.yalantis.ucrop.OutputUri"
        internal const val EXTRA_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        internal const val EXTRA_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"
        internal const val EXTRA_ERROR = "com.yalantis.ucrop.Error"

        fun of(source: Uri, destination: Uri) = UCrop(source, destination)
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT)
        fun getError(intent: Intent): Throwable? = intent.getSerializableExtra(EXTRA_ERROR) as Throwable?
    }
}
