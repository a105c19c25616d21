/*
 * Exposes stored notes as a shared state stream and forwards reads, saves and deletes to a
 * NoteRepository. Writes are launched in viewModelScope, so a save reports its result through a
 * callback rather than a return value. The companion factory builds the repository from the
 * AppDatabase singleton's note and user-activity DAOs.
 */
package com.syrifen.lifetracker.feature.notes

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.syrifen.lifetracker.data.local.AppDatabase
import com.syrifen.lifetracker.data.local.entity.Note
import com.syrifen.lifetracker.data.repo.NoteRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NotesViewModel(private val repository: NoteRepository) : ViewModel() {

    /**
     * Starts as an empty list and collects the repository flow only while subscribed. It stays
     * active 5000 ms after the last subscriber leaves, so a brief gap such as a configuration
     * change doesn't restart the query.
     */
    val notes: StateFlow<List<Note>> =
        repository.observeAll().stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            emptyList()
        )

    // Suspend lookup of a single note by id
    suspend fun getById(id: Long): Note? = repository.getById(id)

    /**
     * Writes run in viewModelScope and are cancelled if the ViewModel is cleared first. onSaved
     * gets the stored note's id.
     */
    fun upsert(note: Note, onSaved: (Long) -> Unit = {}) {
        viewModelScope.launch { onSaved(repository.upsert(note)) }
    }

    fun delete(id: Long) {
        // Unlike upsert, the caller gets no completion signal.
        viewModelScope.launch { repository.delete(id) }
    }
    
    companion object {
        fun factory(context: Context): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because create ignores modelClass and always returns a
                // NotesViewModel.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val db = AppDatabase.getInstance(context)
                    val repo = NoteRepository(db.noteDao(), db.userActivityDao())
                    return NotesViewModel(repo) as T
                }
            }
    }
}
