package com.syrifen.lifetracker.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syrifen.lifetracker.data.local.entity.Expense
import kotlinx.coroutines.flow.Flow

@Dao
interface ExpenseDao {
    @Query("SELECT * FROM Expense ORDER BY dateMillis DESC")
    fun observeAll(): Flow<List<Expense>>

    // Edits insert the same id again, so a conflict replaces the stored row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(expense: Expense): Long

    @Query("DELETE FROM Expense WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("SELECT COALESCE(SUM(amountPaise), 0) FROM Expense WHERE dateMillis BETWEEN :startMillis AND :endMillis")
    fun getTotalBetween(startMillis: Long, endMillis: Long): Flow<Long>
}
