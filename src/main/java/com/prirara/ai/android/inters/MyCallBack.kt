/*
 * Callback with one method that takes any value; as a fun interface it accepts a Kotlin lambda.
 */
package com.prirara.ai.android.inters

fun interface MyCallBack {
    fun call(isSuccess: Any)
}
