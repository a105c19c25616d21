package com.syrifen.lifetracker.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One income entry; amounts are whole paise. id 0 lets Room generate the key on insert.
 */
@Entity
data class Income(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val amountPaise: Long,
    val category: String,
    val source: String,
    val note: String?,
    val dateMillis: Long = System.currentTimeMillis()
)
