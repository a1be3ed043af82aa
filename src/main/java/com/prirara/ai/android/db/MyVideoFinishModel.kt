/*
 * Immutable record of a finished video, mapped by DaoUtils onto my_video_finish.
 */
package com.prirara.ai.android.db

data class MyVideoFinishModel(
    val id: String, val prompt: String, val negativePrompt: String, val videoUrl: String,
    val imageUrl: String, val type: String, val uuid: String, val time: Long
)
