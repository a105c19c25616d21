/*
 * Routes expense reads and writes to ExpenseDao and logs each add or delete as a UserActivity row.
 * Each write changes the expense first, then inserts the log row with the current wall-clock
 * milliseconds.
 */
package com.syrifen.lifetracker.data.repo

import com.syrifen.lifetracker.data.local.dao.ExpenseDao
import com.syrifen.lifetracker.data.local.dao.UserActivityDao
import com.syrifen.lifetracker.data.local.entity.Expense
import com.syrifen.lifetracker.data.local.entity.UserActivity
import kotlinx.coroutines.flow.Flow

class ExpenseRepository(
    private val dao: ExpenseDao,
    private val activityDao: UserActivityDao
) {
    fun observeAll(): Flow<List<Expense>> = dao.observeAll()

    suspend fun add(expense: Expense) {
        dao.insert(expense)
        activityDao.insert(
            UserActivity(
                type = "expense",
                action = "created",
                timestamp = System.currentTimeMillis()
            )
        )
    }

    suspend fun delete(id: Long) {
        // The log row carries no expense id and is written however many rows deleteById removed.
        dao.deleteById(id)
        activityDao.insert(
            UserActivity(
                type = "expense",
                action = "deleted",
                timestamp = System.currentTimeMillis()
            )
        )
    }

    /**
     * Emits the total the DAO computes for expenses between the two millisecond bounds.
     */
    fun getMonthlyTotal(startMillis: Long, endMillis: Long): Flow<Long> {
        return dao.getTotalBetween(startMillis, endMillis)
    }
}
