/*
 * Stores video task records in a local SQLite database with three tables: my_video_dealing,
 * my_video_text_dealing and my_video_finish. Each public function maps a model's fields to
 * snake_case columns and hands them to insert, which writes one row. The result is true on success
 * and false when SQLite rejects the row, for example when the id primary key already exists.
 */
package com.prirara.ai.android.utils

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.content.contentValuesOf
import com.prirara.ai.android.app.App
import com.prirara.ai.android.db.MyVideoDealingModel
import com.prirara.ai.android.db.MyVideoFinishModel
import com.prirara.ai.android.db.MyVideoTextDealingModel

object DaoUtils {
    /**
     * Uses App.instance as its context, so App.onCreate must have run first; the three tables are
     * created the first time version 1 of the database is opened.
     */
    private class Helper : SQLiteOpenHelper(App.instance, "my_video.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE my_video_dealing (id TEXT PRIMARY KEY, prompt TEXT, input_image TEXT, uuid TEXT, negative_prompt TEXT, video_url TEXT, type TEXT, task_id TEXT, image_url TEXT, input_image2 TEXT, is_use_gems TEXT, cost INTEGER, time INTEGER)")
            db.execSQL("CREATE TABLE my_video_text_dealing (id TEXT PRIMARY KEY, prompt TEXT, negative_prompt TEXT, uuid TEXT, task_id TEXT, video_url TEXT, image_url TEXT, is_use_gems TEXT, time INTEGER)")
            db.execSQL("CREATE TABLE my_video_finish (id TEXT PRIMARY KEY, prompt TEXT, negative_prompt TEXT, video_url TEXT, image_url TEXT, type TEXT, uuid TEXT, time INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * A new helper is opened for every insert and closed by use afterwards; SQLiteDatabase.insert
     * returns -1 on failure, which maps to false.
     */
    private fun insert(table: String, values: ContentValues): Boolean =
        Helper().use { it.writableDatabase.insert(table, null, values) != -1L }

    /**
     * Column names must match the CREATE TABLE statements in onCreate; cost and time go to INTEGER
     * columns and the rest to TEXT.
     */
    fun insertMyVideoDealingData(m: MyVideoDealingModel) = insert(
        "my_video_dealing", contentValuesOf(
            "id" to m.id, "prompt" to m.prompt, "input_image" to m.inputImage, "uuid" to m.uuid,
            "negative_prompt" to m.negativePrompt, "video_url" to m.videoUrl, "type" to m.type, "task_id" to m.taskId,
            "image_url" to m.imageUrl, "input_image2" to m.inputImage2, "is_use_gems" to m.isUseGems, "cost" to m.cost, "time" to m.time
        )
    )

    fun insertMyVideoTextDealingData(m: MyVideoTextDealingModel) = insert(
        "my_video_text_dealing", contentValuesOf(
            "id" to m.id, "prompt" to m.prompt, "negative_prompt" to m.negativePrompt, "uuid" to m.uuid,
            "task_id" to m.taskId, "video_url" to m.videoUrl, "image_url" to m.imageUrl, "is_use_gems" to m.isUseGems, "time" to m.time
        )
    )

    fun insertMyVideoFinishData(m: MyVideoFinishModel) = insert(
        "my_video_finish", contentValuesOf(
            "id" to m.id, "prompt" to m.prompt, "negative_prompt" to m.negativePrompt, "video_url" to m.videoUrl,
            "image_url" to m.imageUrl, "type" to m.type, "uuid" to m.uuid, "time" to m.time
        )
    )
}
