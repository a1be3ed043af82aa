/*
 * Copies a URI's content into a timestamp-named file in app storage and returns its path; any
 * failure, including a null context or stream, returns an empty string.
 */
package com.prirara.ai.android.utils

import android.content.Context
import android.net.Uri
import java.io.File

object GetFileUtils {
    fun uriToFileApiQ(context: Context?, uri: Uri): String = try {
        val file = File(context!!.filesDir, "${System.currentTimeMillis()}_${uri.lastPathSegment?.substringAfterLast('/') ?: "img"}")
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.absolutePath
    } catch (e: Exception) {
        ""
    }
}
