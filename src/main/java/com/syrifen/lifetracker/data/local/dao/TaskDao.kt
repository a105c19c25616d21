package com.syrifen.lifetracker.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syrifen.lifetracker.data.local.entity.Task
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    @Query("SELECT * FROM Task ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<Task>>

    @Query("SELECT * FROM Task WHERE type = :type ORDER BY updatedAt DESC")
    fun observeByType(type: String): Flow<List<Task>>

    // Edits and toggles insert the same id again, so a conflict replaces the stored row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(task: Task): Long

    @Query("DELETE FROM Task WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("SELECT * FROM Task WHERE id = :id")
    suspend fun getById(id: Long): Task?
}
