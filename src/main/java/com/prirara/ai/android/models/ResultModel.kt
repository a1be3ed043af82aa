/*
 * Same shape as MyVideoModel: a status string and optional result strings.
 */
package com.prirara.ai.android.models

class ResultModel(var status: String = "", var result: List<String>? = null) {
    override fun toString() = "ResultModel(status=$status, result=$result)"
}
