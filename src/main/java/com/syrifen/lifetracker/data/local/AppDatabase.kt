package com.syrifen.lifetracker.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.syrifen.lifetracker.data.local.dao.CategoryDao
import com.syrifen.lifetracker.data.local.dao.ExpenseDao
import com.syrifen.lifetracker.data.local.dao.IncomeDao
import com.syrifen.lifetracker.data.local.dao.NoteDao
import com.syrifen.lifetracker.data.local.dao.TaskDao
import com.syrifen.lifetracker.data.local.dao.UserActivityDao
import com.syrifen.lifetracker.data.local.entity.Category
import com.syrifen.lifetracker.data.local.entity.Expense
import com.syrifen.lifetracker.data.local.entity.Income
import com.syrifen.lifetracker.data.local.entity.Note
import com.syrifen.lifetracker.data.local.entity.Task
import com.syrifen.lifetracker.data.local.entity.UserActivity

@Database(
    entities = [Expense::class, Income::class, Note::class, Task::class, UserActivity::class, Category::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun expenseDao(): ExpenseDao
    abstract fun incomeDao(): IncomeDao
    abstract fun noteDao(): NoteDao
    abstract fun taskDao(): TaskDao
    abstract fun userActivityDao(): UserActivityDao
    abstract fun categoryDao(): CategoryDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // One database for the whole process, opened with the application context.
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "lifetracker.db")
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
