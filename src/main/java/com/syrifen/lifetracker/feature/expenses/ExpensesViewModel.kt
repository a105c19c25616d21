/*
 * Exposes the stored expenses to the UI as a StateFlow, sends writes and deletes to
 * ExpenseRepository in viewModelScope coroutines, and passes through a monthly-total query; the
 * companion factory builds the repository from the AppDatabase singleton's expense and
 * user-activity DAOs.
 */
package com.syrifen.lifetracker.feature.expenses

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.syrifen.lifetracker.data.local.AppDatabase
import com.syrifen.lifetracker.data.local.entity.Expense
import com.syrifen.lifetracker.data.repo.ExpenseRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ExpensesViewModel(private val repo: ExpenseRepository) : ViewModel() {

    /**
     * Starts as an empty list and keeps collecting the repository flow until 5 seconds after the
     * last subscriber leaves, so short gaps such as a configuration change do not restart it.
     */
    val expenses: StateFlow<List<Expense>> =
        repo.observeAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun upsertExpense(
        amountPaise: Long,
        category: String,
        paymentMode: String,
        note: String?,
        id: Long? = null
    ) {
        // The caller gets no result or error back, and the write is cancelled if the ViewModel is
        // cleared before it runs.
        viewModelScope.launch {
            // A null id is stored as 0 in the entity handed to repo.add.
            val entity = Expense(
                id = id ?: 0,
                amountPaise = amountPaise,
                category = category,
                paymentMode = paymentMode,
                note = note
            )
            repo.add(entity)
        }
    }

    fun deleteExpense(id: Long) {
        viewModelScope.launch {
            repo.delete(id)
        }
    }

    /**
     * Not shared through stateIn like expenses, so each call returns the repository's flow as is.
     */
    fun getMonthlyExpensesTotal(startMillis: Long, endMillis: Long): Flow<Long?> =
        repo.getMonthlyTotal(startMillis, endMillis)

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val db = AppDatabase.getInstance(context)
                val repo = ExpenseRepository(db.expenseDao(), db.userActivityDao())
                return ExpensesViewModel(repo) as T
            }
        }
    }
}
