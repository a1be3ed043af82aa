/*
 * Placeholder view built in code: an info icon above a line of text, stacked vertically and
 * centred. The text stays empty until showNoNetwork or showDefaultEmpty sets it, and neither
 * changes anything else.
 */
package com.prirara.ai.android.views

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prirara.ai.hug.video.R

class DefaultView(context: Context) : LinearLayout(context) {
    private val tvDefault = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val ivDefault = ImageView(context)
        ivDefault.setImageResource(android.R.drawable.ic_dialog_info)
        tvDefault.setTextColor(ContextCompat.getColor(context, R.color.text))
        addView(ivDefault)
        addView(tvDefault)
    }

    fun showNoNetwork() {
        tvDefault.setText(R.string.str_no_network)
    }

    fun showDefaultEmpty() {
        tvDefault.setText(R.string.str_default_empty)
    }
}
