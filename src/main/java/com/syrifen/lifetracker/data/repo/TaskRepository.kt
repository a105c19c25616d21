/*
 * Wraps the task and activity DAOs so that each task write reaching the DAO also records a "task"
 * UserActivity, while reads pass through or are filtered from the full task stream. The active,
 * completed and due-date views all derive in memory from observeAll rather than from separate DAO
 * queries.
 */
package com.syrifen.lifetracker.data.repo

import android.content.Context
import com.syrifen.lifetracker.data.local.dao.TaskDao
import com.syrifen.lifetracker.data.local.dao.UserActivityDao
import com.syrifen.lifetracker.data.local.entity.Task
import com.syrifen.lifetracker.data.local.entity.UserActivity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class TaskRepository(
    private val taskDao: TaskDao,
    private val activityDao: UserActivityDao,
    private val context: Context
) {
    fun observeAll(): Flow<List<Task>> = taskDao.observeAll()
    
    fun observeByType(type: String): Flow<List<Task>> = taskDao.observeByType(type)
    
    /**
     * Filters in memory and sorts by updatedAt, newest first.
     */
    fun observeActive(): Flow<List<Task>> = taskDao.observeAll().map { tasks ->
        tasks.filter { !it.isCompleted }.sortedByDescending { it.updatedAt }
    }
    
    fun observeCompleted(): Flow<List<Task>> = taskDao.observeAll().map { tasks ->
        tasks.filter { it.isCompleted }.sortedByDescending { it.updatedAt }
    }
    
    suspend fun upsert(task: Task) {
        // The logged action comes from the id passed in: 0 logs "created", any other id logs
        // "updated".
        taskDao.insert(task)
        activityDao.insert(
            UserActivity(
                type = "task",
                action = if (task.id == 0L) "created" else "updated",
                timestamp = System.currentTimeMillis()
            )
        )
    }
    
    suspend fun delete(id: Long) {
        // The "deleted" activity is logged whatever deleteById did, since its result is not
        // checked.
        taskDao.deleteById(id)
        activityDao.insert(
            UserActivity(
                type = "task",
                action = "deleted",
                timestamp = System.currentTimeMillis()
            )
        )
    }
    
    suspend fun toggleComplete(id: Long) {
        // An unknown id returns here, with nothing written or logged.
        val task = taskDao.getById(id) ?: return
        val updatedTask = task.copy(
            isCompleted = !task.isCompleted,
            updatedAt = System.currentTimeMillis()
        )
        taskDao.insert(updatedTask)
        // The action reflects the new state, so a completed task toggled back logs "reopened".
        activityDao.insert(
            UserActivity(
                type = "task",
                action = if (updatedTask.isCompleted) "completed" else "reopened",
                timestamp = System.currentTimeMillis()
            )
        )
    }
    
    suspend fun getById(id: Long): Task? = taskDao.getById(id)
    
    suspend fun getActiveTasksWithDueDates(): List<Task> {
        // first() takes one snapshot of the stream; only incomplete tasks whose due time is
        // strictly later than now are kept.
        return taskDao.observeAll().first().filter { 
            !it.isCompleted && it.dueMillis != null && it.dueMillis > System.currentTimeMillis()
        }
    }
}
