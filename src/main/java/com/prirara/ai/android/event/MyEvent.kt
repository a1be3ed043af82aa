/*
 * EventBus message; coins and sms stay -1 when an event carries only one of them.
 */
package com.prirara.ai.android.event

data class MyEvent(val type: String, val coins: Int = -1, val sms: Int = -1)
