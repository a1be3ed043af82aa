/*
 * Reads cost settings from the shared configModel and changes the user's coin and gem balances
 * with a signed form request. Every charge or refund goes through updateScore with a signed
 * amount: negative charges, positive gives back. On success the returned balances are saved to
 * App.prefs and posted as MyEvent on EventBus before the callback runs; on failure the callback
 * gets null.
 */
package com.prirara.ai.android.cons

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.prirara.ai.android.app.App
import com.prirara.ai.android.event.MyEvent
import com.prirara.ai.android.models.CoinsModel
import com.prirara.ai.android.utils.ParamUtils
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp

fun isVidHugCoinDiscount(): Int = configModel.is_video_coin_discount
val discountVidHugCoinCount: Int get() = configModel.discount_video_coin_count
val curVidHugCoinCount: Int get() = configModel.cur_video_coin_count
fun isVidImgCoinDiscount(): Int = configModel.is_style_video_coin_discount
fun getDiscountVidImgCoinCount(): Int = configModel.discount_style_video_coin_count
fun getCurVidImgCoinCount(): Int = configModel.cur_style_video_coin_count

/**
 * Flag 1002 picks the discount argument and any other flag picks full, e.g. count(3, 5, 1002) is 3
 * and count(3, 5, 0) is 5.
 */
private fun count(discount: Int, full: Int, flag: Int) = if (flag == 1002) discount else full

private fun updateScore(coins: Int, gems: Int, callback: (CoinsModel?) -> Unit) {
    val (time, token) = ParamUtils.getTimeToken()
    // Both outcomes are posted to the main looper, so prefs, EventBus posts and callbacks run on
    // the UI thread whatever thread the request ends on.
    val main = Handler(Looper.getMainLooper())
    RxHttp.postForm("https://api.example/update_score")
        .add("uuid", MY_UUID)
        .add("coins", coins)
        .add("gems", gems)
        .add("time", time)
        .add("token", token)
        .toObservable(CoinsModel::class.java)
        .subscribe({ model ->
            main.post {
                App.prefs.push("coins", model.score)
                App.prefs.push("gems", model.sms)
                EventBus.getDefault().post(MyEvent("update_coins", coins = model.score))
                EventBus.getDefault().post(MyEvent("update_gems", sms = model.sms))
                callback(model)
            }
        }, {
            logd("update_score err: ${it.message}")
            main.post { callback(null) }
        })
}

/**
 * Sends the negated price and reports true only when the server answered; discount 3, full 5, flag
 * 1002 sends coins=-3, gems=0.
 */
fun willCostCoins(context: Context, discount: Int, full: Int, flag: Int, callback: (Boolean) -> Unit) =
    updateScore(-count(discount, full, flag), 0) { callback(it != null) }

fun willCostGems(context: Context, discount: Int, full: Int, flag: Int, callback: (Boolean) -> Unit) =
    updateScore(0, -count(discount, full, flag)) { callback(it != null) }

fun giveBackCoins(context: Context, discount: Int, full: Int, flag: Int) =
    updateScore(count(discount, full, flag), 0) {}

fun giveBackGems(context: Context, discount: Int, full: Int, flag: Int) =
    updateScore(0, count(discount, full, flag)) {}

fun giveBackGemsBatch(context: Context, discount: Int, full: Int, flag: Int, callback: (CoinsModel?) -> Unit) =
    updateScore(0, count(discount, full, flag), callback)
