/*
 * Wraps the note DAO, merging insert and update into one upsert keyed on id, and logs a "note"
 * UserActivity row after each write or delete.
 */
package com.syrifen.lifetracker.data.repo

import com.syrifen.lifetracker.data.local.dao.NoteDao
import com.syrifen.lifetracker.data.local.dao.UserActivityDao
import com.syrifen.lifetracker.data.local.entity.Note
import com.syrifen.lifetracker.data.local.entity.UserActivity
import kotlinx.coroutines.flow.Flow

class NoteRepository(
    private val dao: NoteDao,
    private val activityDao: UserActivityDao
) {
    fun observeAll(): Flow<List<Note>> = dao.observeAll()
    suspend fun getById(id: Long): Note? = dao.getById(id)

    suspend fun upsert(note: Note): Long {
        // An id of 0 marks a new note, which is inserted and takes the id the DAO returns; any
        // other id, e.g. 7, updates in place and returns 7.
        val id: Long = if (note.id != 0L) {
            dao.update(note); note.id
        } else {
            dao.insert(note)
        }
        
        activityDao.insert(
            UserActivity(
                type = "note",
                action = if (note.id == 0L) "created" else "updated",
                timestamp = System.currentTimeMillis()
            )
        )
        
        return id
    }

    suspend fun delete(id: Long) {
        dao.deleteById(id)
        activityDao.insert(
            UserActivity(
                type = "note",
                action = "deleted",
                timestamp = System.currentTimeMillis()
            )
        )
    }
}
