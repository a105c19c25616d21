package com.syrifen.lifetracker.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syrifen.lifetracker.data.local.entity.Income
import kotlinx.coroutines.flow.Flow

@Dao
interface IncomeDao {
    @Query("SELECT * FROM Income ORDER BY dateMillis DESC")
    fun observeAll(): Flow<List<Income>>

    // Edits insert the same id again, so a conflict replaces the stored row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(income: Income): Long

    @Query("DELETE FROM Income WHERE id = :id")
    suspend fun deleteById(id: Long)

    // SUM over no rows is NULL.
    @Query("SELECT SUM(amountPaise) FROM Income WHERE dateMillis BETWEEN :startMillis AND :endMillis")
    fun getTotalBetween(startMillis: Long, endMillis: Long): Flow<Long?>
}
