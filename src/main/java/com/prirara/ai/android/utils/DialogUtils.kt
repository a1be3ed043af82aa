/*
 * Builds two MaterialDialog prompts. The first is a purchase result whose message depends on
 * restored and which calls onClose on OK. The second is a not-enough-coins prompt that runs onGo
 * on its positive button, while cancel just closes it.
 */
package com.prirara.ai.android.utils

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.prirara.ai.hug.video.R

object DialogUtils {

    fun showResultVipDialog(activity: Activity, restored: Boolean, onClose: () -> Unit) {
        MaterialDialog(activity).show {
            title(R.string.str_vip_result_title)
            message(if (restored) R.string.str_vip_restored else R.string.str_vip_success)
            positiveButton(R.string.str_ok) { onClose() }
        }
    }

    fun showNeedCoinsDialog(activity: Activity, onGo: () -> Unit) {
        MaterialDialog(activity).show {
            message(R.string.str_need_coins)
            positiveButton(R.string.str_need_coins_go) { onGo() }
            negativeButton(R.string.str_cancel_dialog)
        }
    }
}
