/*
 * Balance response: score holds coins and sms holds gems, as CoinsCons saves them.
 */
package com.prirara.ai.android.models

class CoinsModel(var score: Int = 0, var sms: Int = 0) {
    override fun toString() = "CoinsModel(score=$score, sms=$sms)"
}
