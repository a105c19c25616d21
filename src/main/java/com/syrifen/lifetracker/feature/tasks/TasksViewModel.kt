/*
 * Presents tasks to the UI as three state streams: all, active and completed. Each is shared from
 * its own repository query. Upserts, deletes and completion toggles run in viewModelScope as
 * coroutines the caller can't await. Suspend lookups return one task, or the active tasks that
 * have due dates. The factory hands the application context to the database, the repository and
 * the view model.
 */
package com.syrifen.lifetracker.feature.tasks

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.syrifen.lifetracker.data.local.AppDatabase
import com.syrifen.lifetracker.data.local.entity.Task
import com.syrifen.lifetracker.data.repo.TaskRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TasksViewModel(
    private val repo: TaskRepository,
    private val appContext: Context
) : ViewModel() {

    /**
     * Each list starts empty and its query runs only while collected, staying active 5000 ms after
     * the last collector leaves. The three streams subscribe independently.
     */
    val tasks: StateFlow<List<Task>> =
        repo.observeAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val activeTasks: StateFlow<List<Task>> =
        repo.observeActive().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val completedTasks: StateFlow<List<Task>> =
        repo.observeCompleted().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun upsertTask(task: Task) {
        viewModelScope.launch { repo.upsert(task) }
    }

    fun deleteTask(id: Long) {
        viewModelScope.launch { repo.delete(id) }
    }

    /**
     * Only the id is passed, so working out the new completion state is left to the repository.
     */
    fun toggleComplete(id: Long) {
        viewModelScope.launch { repo.toggleComplete(id) }
    }

    suspend fun getById(id: Long): Task? = repo.getById(id)

    /**
     * Suspends until the repository answers, so it must be called from a coroutine.
     */
    suspend fun getActiveTasksWithDueDates(): List<Task> {
        return repo.getActiveTasksWithDueDates()
    }

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * Unchecked because create returns a TasksViewModel whatever modelClass is
                 * requested.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Using applicationContext means the view model, which can outlive an
                    // Activity, never holds an Activity context.
                    val db = AppDatabase.getInstance(context.applicationContext)
                    val repo = TaskRepository(db.taskDao(), db.userActivityDao(), context.applicationContext)
                    return TasksViewModel(repo, context.applicationContext) as T
                }
            }
        }
    }
}
