/*
 * Keeps at most one spinner dialog for the whole app in a singleton field.
 */
package com.prirara.ai.android.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

object LoadingDialog {
    private var dialog: Dialog? = null

    fun show(activity: Activity, cancelable: Boolean, tip: String?) {
        // Dismisses any earlier spinner first so two calls never stack; a finishing or destroyed
        // activity gets no dialog.
        hide()
        if (activity.isFinishing || activity.isDestroyed) return
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(cancelable)
            tip?.let { setTitle(it) }
            show()
        }
    }

    fun hide() {
        if (dialog?.isShowing == true) dialog?.dismiss()
        dialog = null
    }
}
