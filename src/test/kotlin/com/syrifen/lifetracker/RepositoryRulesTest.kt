/*
 * Builds the four change-logging repositories on one in-memory Room database with a shared
 * UserActivity DAO, so activityLog() shows the changes from all of them in write order. The tests
 * cover the activity log, which tasks count as active with a due date, toggling an unknown task,
 * range totals and category seeding. JUnit builds a new instance for each test, so each test gets
 * a fresh database, and tearDown closes it.
 */
package com.syrifen.lifetracker

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.syrifen.lifetracker.data.local.AppDatabase
import com.syrifen.lifetracker.data.local.entity.Expense
import com.syrifen.lifetracker.data.local.entity.Income
import com.syrifen.lifetracker.data.local.entity.Note
import com.syrifen.lifetracker.data.local.entity.Task
import com.syrifen.lifetracker.data.repo.CategoryRepository
import com.syrifen.lifetracker.data.repo.ExpenseRepository
import com.syrifen.lifetracker.data.repo.IncomeRepository
import com.syrifen.lifetracker.data.repo.NoteRepository
import com.syrifen.lifetracker.data.repo.TaskRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** The repositories' rules, on an in-memory database. */
@RunWith(AndroidJUnit4::class)
class RepositoryRulesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val notes = NoteRepository(db.noteDao(), db.userActivityDao())
    private val tasks = TaskRepository(db.taskDao(), db.userActivityDao(), context)
    private val expenses = ExpenseRepository(db.expenseDao(), db.userActivityDao())
    private val incomes = IncomeRepository(db.incomeDao(), db.userActivityDao())
    /**
     * Read once when the instance is built; due times and ranges are set relative to it.
     */
    private val now = System.currentTimeMillis()

    @After
    fun tearDown() = db.close()

    /**
     * Ordered by id, so the list follows the order of writes; each row is [type, action].
     */
    private fun activityLog() = db.rows("SELECT type, action FROM UserActivity ORDER BY id")

    @Test
    fun everyChangeWritesItsActivityRow() = runBlocking {
        val noteId = notes.upsert(Note(title = "a", content = "", spansJson = null, background = "#FFFFFF", createdAt = now, updatedAt = now))
        notes.upsert(notes.getById(noteId)!!.copy(title = "b"))
        notes.delete(noteId)
        tasks.upsert(Task(title = "t", description = ""))
        // The task's id is read back from the single stored task rather than from upsert.
        val taskId = tasks.observeAll().first().single().id
        tasks.upsert(tasks.getById(taskId)!!.copy(title = "u"))
        tasks.toggleComplete(taskId)
        tasks.toggleComplete(taskId)
        tasks.delete(taskId)
        expenses.add(Expense(amountPaise = 100, category = "Food", paymentMode = "Cash", note = null))
        expenses.delete(expenses.observeAll().first().single().id)
        incomes.add(Income(amountPaise = 100, category = "Job", source = "Salary", note = null))
        incomes.delete(incomes.observeAll().first().single().id)

        assertEquals(
            listOf(
                "note" to "created", "note" to "updated", "note" to "deleted",
                "task" to "created", "task" to "updated", "task" to "completed", "task" to "reopened", "task" to "deleted",
                "expense" to "created", "expense" to "deleted",
                "income" to "created", "income" to "deleted",
            ),
            activityLog().map { it[0] to it[1] },
        )
    }

    @Test
    fun activeTasksWithDueDatesLeaveOutDoneUndatedAndPastTasks() = runBlocking {
        // One day ahead (86,400,000 ms) keeps "due"; "done" is completed, "undated" has no due
        // time and "past" was due a minute ago, so only "due" is returned.
        tasks.upsert(Task(title = "due", description = "", dueMillis = now + 86_400_000))
        tasks.upsert(Task(title = "done", description = "", dueMillis = now + 86_400_000, isCompleted = true))
        tasks.upsert(Task(title = "undated", description = ""))
        tasks.upsert(Task(title = "past", description = "", dueMillis = now - 60_000))
        assertEquals(listOf("due"), tasks.getActiveTasksWithDueDates().map { it.title })
    }

    @Test
    fun toggleOfUnknownTaskChangesNothingAndTypesFilter() = runBlocking {
        tasks.upsert(Task(title = "work", description = "", type = "work"))
        tasks.upsert(Task(title = "home", description = "", type = "home"))
        val before = tasks.observeAll().first()
        val logged = activityLog().size
        // No task has id 9999, so the toggle must leave the task list equal and add no activity
        // row.
        tasks.toggleComplete(9_999)
        assertEquals(before, tasks.observeAll().first())
        assertEquals(logged, activityLog().size)
        assertEquals(listOf("work"), tasks.observeByType("work").first().map { it.title })
    }

    @Test
    fun totalsCoverOnlyTheirRange() = runBlocking {
        // With no rows the expense total is 0 while the income total is null, so callers of the
        // income total must handle null.
        assertEquals(0L, expenses.getMonthlyTotal(0, now).first())
        assertNull(incomes.getTotalBetween(0, now).first())
        expenses.add(Expense(amountPaise = 250, category = "Food", paymentMode = "Cash", note = null, dateMillis = 1_000))
        expenses.add(Expense(amountPaise = 700, category = "Food", paymentMode = "Cash", note = null, dateMillis = 5_000))
        incomes.add(Income(amountPaise = 900, category = "Job", source = "Salary", note = null, dateMillis = 1_000))
        incomes.add(Income(amountPaise = 300, category = "Gift", source = "Aunt", note = null, dateMillis = 5_000))
        // 0 to 2000 takes only the entry at 1000, giving 250; below, 4000 to 5000 takes the one at
        // 5000, giving 300, so the upper bound is inclusive.
        assertEquals(250L, expenses.getMonthlyTotal(0, 2_000).first())
        // Nothing lies in 6000 to 9000: expenses give 0 again, incomes null.
        assertEquals(0L, expenses.getMonthlyTotal(6_000, 9_000).first())
        assertEquals(300L, incomes.getTotalBetween(4_000, 5_000).first())
        assertNull(incomes.getTotalBetween(6_000, 9_000).first())
    }

    @Test
    fun categoriesAreSeededOnlyIntoAnEmptyTable() = runBlocking {
        val categories = CategoryRepository(db.categoryDao())
        // The first seed fills the empty table and the second is ignored because rows exist; names
        // come back sorted, Bills before Food.
        categories.seedIfEmpty(listOf("Food", "Bills"))
        categories.seedIfEmpty(listOf("Other"))
        assertEquals(listOf("Bills", "Food"), categories.observeAll().first().map { it.name })
        categories.observeAll().first().forEach { categories.delete(it.id) }
        // Once the table is emptied and a user category added, seeding does nothing, since only an
        // empty table is seeded.
        categories.add("Travel")
        categories.seedIfEmpty(listOf("Other"))
        assertEquals(listOf("Travel"), categories.observeAll().first().map { it.name })
    }
}
