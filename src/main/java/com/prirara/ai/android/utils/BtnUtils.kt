/*
 * Shared debounce: a click less than 500 ms after the last accepted one is rejected; the starting
 * value of -500 lets the first click through.
 */
package com.prirara.ai.android.utils

import android.os.SystemClock

object BtnUtils {
    private var last = -500L

    fun isValidClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - last in 0 until 500) return false
        last = now
        return true
    }
}
