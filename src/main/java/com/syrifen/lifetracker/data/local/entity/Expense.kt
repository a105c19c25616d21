package com.syrifen.lifetracker.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One expense; amounts are whole paise. id 0 lets Room generate the key on insert.
 */
@Entity
data class Expense(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val amountPaise: Long,
    val category: String,
    val paymentMode: String,
    val note: String?,
    val dateMillis: Long = System.currentTimeMillis()
)
