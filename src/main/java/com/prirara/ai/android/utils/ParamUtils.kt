/*
 * Pairs the current millis with an MD5 hex token of that time plus a fixed suffix.
 */
package com.prirara.ai.android.utils

object ParamUtils {
    fun getTimeToken(): Pair<Long, String> {
        val time = System.currentTimeMillis()
        return time to HexUtils.md5ToString("$time" + "SALT_PLACEHOLDER").lowercase()
    }
}
