// Stand-in for uCrop's UCropActivity (com.yalantis.ucrop): crops the centred largest rectangle of the asked ratio, no UI.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT) ?: throw IOException("No source Uri")
            val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT) ?: throw IOException("No destination Uri")
            val input = if (source.scheme == "file") FileInputStream(source.path) else contentResolver.openInputStream(source)
            val bitmap = input?.use { BitmapFactory.decodeStream(it) } ?: throw IOException("Cannot decode $source")
            val rx = intent.getFloatExtra(UCrop.EXTRA_RATIO_X, 0f)
            val ry = intent.getFloatExtra(UCrop.EXTRA_RATIO_Y, 0f)
            var w = bitmap.width
            var h = bitmap.height
            if (rx > 0f && ry > 0f) {
                if (w * ry > h * rx) w = (h * rx / ry).toInt().coerceAtLeast(1) else h = (w * ry / rx).toInt().coerceAtLeast(1)
            }
            val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
            val out = if (output.scheme == "file") FileOutputStream(output.path) else contentResolver.openOutputStream(output)
            out?.use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: throw IOException("Cannot write $output")
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT, output))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }
}
