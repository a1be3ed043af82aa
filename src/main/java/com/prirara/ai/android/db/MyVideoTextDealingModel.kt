/*
 * Record for the my_video_text_dealing table; unlike MyVideoDealingModel it has no input images,
 * type or cost.
 */
package com.prirara.ai.android.db

data class MyVideoTextDealingModel(
    val id: String, val prompt: String, val negativePrompt: String, val uuid: String,
    val taskId: String, val videoUrl: String, val imageUrl: String, val isUseGems: String, val time: Long
)
