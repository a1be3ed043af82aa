/*
 * Shows the coin and gem balances last saved to prefs, read once at setup, with a close button;
 * both show 0 until a server update has saved them.
 */
package com.prirara.ai.android.func.inapp

import android.view.View
import android.widget.TextView
import com.prirara.ai.android.app.App
import com.prirara.ai.android.app.BaseActivity
import com.prirara.ai.hug.video.R

class CoinsMarketActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_coins_market

    override fun initView() {
        findViewById<TextView>(R.id.tv_coins)?.text = App.prefs.pull("coins", 0).toString()
        findViewById<TextView>(R.id.tv_gems)?.text = App.prefs.pull("gems", 0).toString()
        findViewById<View>(R.id.iv_close)?.setOnClickListener { finish() }
    }
}
