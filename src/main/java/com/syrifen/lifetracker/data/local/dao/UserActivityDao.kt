package com.syrifen.lifetracker.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import com.syrifen.lifetracker.data.local.entity.UserActivity

@Dao
interface UserActivityDao {
    @Insert
    suspend fun insert(activity: UserActivity): Long
}
