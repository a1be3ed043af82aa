/*
 * Holds a single task_id string that defaults to empty.
 */
package com.prirara.ai.android.models

class TaskModel(var task_id: String = "") {
    override fun toString() = "TaskModel(task_id=$task_id)"
}
