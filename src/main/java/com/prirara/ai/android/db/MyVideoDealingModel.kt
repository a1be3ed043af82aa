/*
 * Immutable record of a video task in progress, one field per column of the my_video_dealing table
 * written by DaoUtils.
 */
package com.prirara.ai.android.db

data class MyVideoDealingModel(
    val id: String, val prompt: String, val inputImage: String, val uuid: String,
    val negativePrompt: String, val videoUrl: String, val type: String, val taskId: String, val imageUrl: String,
    val inputImage2: String, val isUseGems: String, val cost: Int, val time: Long
)
