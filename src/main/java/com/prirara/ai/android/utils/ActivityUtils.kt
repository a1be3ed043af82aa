/*
 * Starts activities by class, either plainly or with extras from a bundle, and can finish the
 * calling activity right after.
 */
package com.prirara.ai.android.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle

object ActivityUtils {
    fun startIntent(activity: Activity, bundle: Bundle, cls: Class<*>, finish: Boolean) {
        activity.startActivity(Intent(activity, cls).putExtras(bundle))
        if (finish) activity.finish()
    }

    fun startIntent(activity: Activity, cls: Class<*>) {
        activity.startActivity(Intent(activity, cls))
    }
}
