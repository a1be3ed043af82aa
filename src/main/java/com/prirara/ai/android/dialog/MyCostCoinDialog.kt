/*
 * Confirmation dialog that shows what an action will cost before the caller charges for it. With
 * flag 1002 it shows the discounted price and the full price struck through; otherwise it shows
 * only the full price. Confirm saves the checkbox state under the caller's key, passes true to
 * MyCallBack and closes. Cancel closes without any callback.
 */
package com.prirara.ai.android.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.prirara.ai.android.app.App
import com.prirara.ai.android.inters.MyCallBack
import com.prirara.ai.android.utils.BtnUtils
import com.prirara.ai.hug.video.R

class MyCostCoinDialog(
    context: Context, discount: Int, full: Int, flag: Int, key: String, callBack: MyCallBack
) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_cost_coin)
        val tvCost = findViewById<TextView>(R.id.tv_cost)
        val tvCostFull = findViewById<TextView>(R.id.tv_cost_full)
        val cbNotShow = findViewById<CheckBox>(R.id.cb_not_show)
        if (flag == 1002) {
            tvCost?.text = context.getString(R.string.str_cost_count, discount)
            tvCostFull?.text = full.toString()
            // ORs the strike-through bit into the existing paint flags rather than replacing them.
            tvCostFull?.paintFlags = (tvCostFull?.paintFlags ?: 0) or Paint.STRIKE_THRU_TEXT_FLAG
            tvCostFull?.visibility = View.VISIBLE
        } else {
            tvCost?.text = context.getString(R.string.str_cost_count, full)
            tvCostFull?.visibility = View.GONE
        }
        findViewById<View>(R.id.btn_confirm)?.setOnClickListener {
            if (BtnUtils.isValidClick()) {
                App.prefs.push(key, cbNotShow?.isChecked == true)
                callBack.call(true)
                dismiss()
            }
        }
        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { dismiss() }
    }
}
