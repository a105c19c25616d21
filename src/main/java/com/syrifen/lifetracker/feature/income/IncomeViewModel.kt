/*
 * Holds income records for the UI as a StateFlow and sends add and delete calls to
 * IncomeRepository in viewModelScope coroutines; its factory builds the repository from the
 * AppDatabase singleton's income and user-activity DAOs.
 */
package com.syrifen.lifetracker.feature.income

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.syrifen.lifetracker.data.local.AppDatabase
import com.syrifen.lifetracker.data.local.entity.Income
import com.syrifen.lifetracker.data.repo.IncomeRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class IncomeViewModel(private val repo: IncomeRepository) : ViewModel() {

    val incomes: StateFlow<List<Income>> =
        repo.observeAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun upsertIncome(
        amountPaise: Long,
        category: String,
        source: String,
        note: String?,
        id: Long? = null
    ) {
        viewModelScope.launch {
            // An absent id becomes 0 before the entity is passed to repo.add.
            val entity = Income(
                id = id ?: 0,
                amountPaise = amountPaise,
                category = category,
                source = source,
                note = note
            )
            repo.add(entity)
        }
    }

    fun deleteIncome(id: Long) {
        // Runs in viewModelScope, so a delete still pending when the ViewModel is cleared is
        // cancelled.
        viewModelScope.launch {
            repo.delete(id)
        }
    }

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val db = AppDatabase.getInstance(context)
                val repo = IncomeRepository(db.incomeDao(), db.userActivityDao())
                return IncomeViewModel(repo) as T
            }
        }
    }
}
