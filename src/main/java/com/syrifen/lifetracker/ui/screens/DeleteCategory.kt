/*
 * Suspends while the repository deletes the category with this id.
 */
package com.syrifen.lifetracker.ui.screens

import com.syrifen.lifetracker.data.repo.CategoryRepository

internal suspend fun deleteCategory(categoryRepo: CategoryRepository, id: Long) {
    categoryRepo.delete(id)
}
