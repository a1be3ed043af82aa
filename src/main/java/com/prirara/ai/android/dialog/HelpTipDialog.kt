/*
 * Tip dialog that shows the given string resource and closes on OK; it is open, so subclasses such
 * as PromptTipDialog only swap the text id.
 */
package com.prirara.ai.android.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.prirara.ai.hug.video.R

open class HelpTipDialog(context: Context, textId: Int = R.string.str_help_tip) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_tip)
        findViewById<TextView>(R.id.tv_tip)?.setText(textId)
        findViewById<View>(R.id.btn_ok)?.setOnClickListener { dismiss() }
    }
}
