/*
 * Singleton dialog with a notice text and a button, kept single in the same way as LoadingDialog.
 * showNoticeBtn makes the button visible on the current dialog and does nothing when none is
 * shown. Pressing the button closes the dialog and then passes true to the callback.
 */
package com.prirara.ai.android.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.prirara.ai.android.utils.BtnUtils
import com.prirara.ai.hug.video.R
import java.util.function.Consumer

object NoticeLoadingDialog {
    private var dialog: Dialog? = null

    fun show(activity: Activity, cancelable: Boolean, tip: String?, callback: Consumer<Boolean>) {
        hide()
        if (activity.isFinishing || activity.isDestroyed) return
        dialog = Dialog(activity).apply {
            setContentView(R.layout.dialog_notice_loading)
            setCancelable(cancelable)
            tip?.let { findViewById<TextView>(R.id.tv_notice_tip)?.text = it }
            findViewById<View>(R.id.btn_notice)?.setOnClickListener {
                if (BtnUtils.isValidClick()) {
                    // hide runs before the callback, so a callback that opens a new dialog here is
                    // not dismissed straight after.
                    hide()
                    callback.accept(true)
                }
            }
            show()
        }
    }

    fun showNoticeBtn() {
        dialog?.findViewById<View>(R.id.btn_notice)?.visibility = View.VISIBLE
    }

    fun hide() {
        if (dialog?.isShowing == true) dialog?.dismiss()
        dialog = null
    }
}
