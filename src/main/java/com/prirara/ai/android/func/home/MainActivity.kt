/*
 * Home screen that hosts two fragments in one container and switches between them with tab views.
 * On start it adds both fragments, hides the image one, registers for EventBus and fetches the
 * config. A successful fetch replaces the global configModel and refreshes the image fragment's
 * notice and bottom button. Coin and gem events from CoinsCons go to both fragments, and the
 * activity unregisters in onDestroy.
 */
package com.prirara.ai.android.func.home

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.prirara.ai.android.app.BaseActivity
import com.prirara.ai.android.cons.configModel
import com.prirara.ai.android.cons.logd
import com.prirara.ai.android.event.MyEvent
import com.prirara.ai.android.func.video.VidHugFragment
import com.prirara.ai.android.func.video.VidImageFragment
import com.prirara.ai.android.models.ConfigModel
import com.prirara.ai.hug.video.R
import com.rxjava.rxlife.life
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.wrapper.param.RxHttp

class MainActivity : BaseActivity() {
    private val vidHugFragment = VidHugFragment.newInstance()
    private val vidImageFragment = VidImageFragment.newInstance()

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        val tvTabHug = findViewById<AppCompatTextView>(R.id.tv_tab_hug)
        val tvTabImg = findViewById<AppCompatTextView>(R.id.tv_tab_img2vid)
        // commitNow adds both fragments at once, so later show and hide calls find them attached;
        // a tab switch only toggles visibility and keeps each fragment's state.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_content, vidHugFragment)
            .add(R.id.fl_content, vidImageFragment)
            .hide(vidImageFragment)
            .commitNow()
        tvTabHug.isSelected = true
        tvTabHug.setOnClickListener { showTab(vidHugFragment, vidImageFragment, tvTabHug, tvTabImg) }
        tvTabImg.setOnClickListener { showTab(vidImageFragment, vidHugFragment, tvTabImg, tvTabHug) }

        EventBus.getDefault().register(this)
        RxHttp.get("https://api.example/config")
            .toObservable(ConfigModel::class.java).life(this)
            .subscribe({
                // The result is applied on the UI thread, and configModel is replaced before the
                // fragments are refreshed.
                runOnUiThread {
                    configModel = it
                    vidImageFragment.showNotice(it)
                    vidImageFragment.updateBottomBtnInfo()
                }
            }, {
                logd("config err: ${it.message}")
            })
    }

    private fun showTab(show: Fragment, hide: Fragment, selected: AppCompatTextView, other: AppCompatTextView) {
        supportFragmentManager.beginTransaction().show(show).hide(hide).commit()
        selected.isSelected = true
        other.isSelected = false
    }

    /**
     * Runs on the main thread; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMyEvent(event: MyEvent) {
        when (event.type) {
            "update_coins" -> {
                vidHugFragment.updateCoins(event.coins)
                vidImageFragment.updateCoins(event.coins)
            }
            "update_gems" -> {
                vidHugFragment.updateGems(event.sms)
                vidImageFragment.updateGems(event.sms)
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
