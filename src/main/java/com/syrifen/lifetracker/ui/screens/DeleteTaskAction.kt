/*
 * Binds a task to a delete callback as a no-argument action that passes on the task's id.
 */
package com.syrifen.lifetracker.ui.screens

import com.syrifen.lifetracker.data.local.entity.Task

internal class DeleteTaskAction(
    private val onDelete: (taskId: Long) -> Unit,
    private val task: Task,
) : () -> Unit {
    override fun invoke() {
        onDelete(task.id)
    }

}
