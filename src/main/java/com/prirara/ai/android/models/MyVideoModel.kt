/*
 * Response with a status string and an optional list of result strings.
 */
package com.prirara.ai.android.models

class MyVideoModel(var status: String = "", var result: List<String>? = null) {
    override fun toString() = "MyVideoModel(status=$status, result=$result)"
}
