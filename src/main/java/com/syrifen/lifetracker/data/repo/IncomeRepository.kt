/*
 * Wraps the income DAO so that each add or delete also writes a UserActivity row tagged "income"
 * with the current time, while reads pass straight through as Flows.
 */
package com.syrifen.lifetracker.data.repo

import com.syrifen.lifetracker.data.local.dao.IncomeDao
import com.syrifen.lifetracker.data.local.dao.UserActivityDao
import com.syrifen.lifetracker.data.local.entity.Income
import com.syrifen.lifetracker.data.local.entity.UserActivity
import kotlinx.coroutines.flow.Flow

class IncomeRepository(
    private val dao: IncomeDao,
    private val activityDao: UserActivityDao
) {
    fun observeAll(): Flow<List<Income>> = dao.observeAll()

    suspend fun add(income: Income) {
        dao.insert(income)
        // The log row is written only after the insert returns, so if the insert throws, no
        // activity is recorded.
        activityDao.insert(
            UserActivity(
                type = "income",
                action = "created",
                timestamp = System.currentTimeMillis()
            )
        )
    }

    suspend fun delete(id: Long) {
        dao.deleteById(id)
        activityDao.insert(
            UserActivity(
                type = "income",
                action = "deleted",
                timestamp = System.currentTimeMillis()
            )
        )
    }

    /**
     * Passes the range through unchanged; the DAO's query decides how the bounds apply.
     */
    fun getTotalBetween(startMillis: Long, endMillis: Long): Flow<Long?> =
        dao.getTotalBetween(startMillis, endMillis)
}
