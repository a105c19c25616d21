/*
 * Room entity logging one user action with its time.
 */
package com.syrifen.lifetracker.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class UserActivity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: String,     // e.g. "expense"
    val action: String,   // e.g. "created", "deleted"
    val timestamp: Long
)
