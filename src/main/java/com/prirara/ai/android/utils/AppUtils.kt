/*
 * Opens a fixed link with an ACTION_VIEW intent; when no app can handle it, the
 * ActivityNotFoundException is logged instead of crashing.
 */
package com.prirara.ai.android.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.prirara.ai.android.cons.logd

object AppUtils {
    fun go2Discord(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/example")))
        } catch (e: ActivityNotFoundException) {
            logd("go2Discord: ${e.message}")
        }
    }
}
