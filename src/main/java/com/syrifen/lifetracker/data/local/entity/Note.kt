package com.syrifen.lifetracker.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A note; spansJson holds its TextSpan list as JSON and background a "#RRGGBB" colour.
 */
@Entity
data class Note(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val content: String,
    val spansJson: String?,
    val background: String,
    val createdAt: Long,
    val updatedAt: Long
)
