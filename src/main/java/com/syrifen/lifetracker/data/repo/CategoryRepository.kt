/*
 * Wraps CategoryDao to observe, add, delete and count categories, and seeds a default list into an
 * empty table.
 */
package com.syrifen.lifetracker.data.repo

import com.syrifen.lifetracker.data.local.dao.CategoryDao
import com.syrifen.lifetracker.data.local.entity.Category
import kotlinx.coroutines.flow.Flow

class CategoryRepository(private val dao: CategoryDao) {
    fun observeAll(): Flow<List<Category>> = dao.observeAll()
    suspend fun add(name: String) { dao.insert(Category(name = name)) }
    suspend fun delete(id: Long) { dao.deleteById(id) }
    suspend fun count(): Int = dao.count()

    /**
     * Inserts each default only when the table has zero rows, so later calls add nothing once any
     * category exists.
     */
    suspend fun seedIfEmpty(defaults: List<String>) {
        if (dao.count() == 0) {
            defaults.forEach { dao.insert(Category(name = it)) }
        }
    }
}
