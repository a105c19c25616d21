/*
 * Renders one expense of a lazy list as a tappable card. The class holds the list, the two
 * callbacks and the formatters, and invoke, called with an index inside a LazyItemScope, looks up
 * that expense and builds its card. Tapping the card hands the whole expense to onEdit, while the
 * delete icon hands only its id to onDelete. The card shows the category on top, then a line
 * joining amount, payment mode and date, and a third line only when there is a note.
 */
package com.syrifen.lifetracker.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.syrifen.lifetracker.data.local.entity.Expense

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date

internal class ExpenseListItemContent(
    private val items: List<Expense>,
    private val onEdit: (Expense) -> Unit,
    private val onDelete: (Long) -> Unit,
    private val currencyFormat: NumberFormat,
    private val dateFormat: SimpleDateFormat,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items. Both click lambdas below capture this expense.
        val expense = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onEdit(expense) }
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text column the width left over after the delete button, so
                // the icon stays at the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = expense.category,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Amounts are stored in paise; convert to rupees for display.
                    val amt = currencyFormat.format(expense.amountPaise / 100.0)
                    val date = dateFormat.format(Date(expense.dateMillis))
                    // For amountPaise 12345, amt is currencyFormat's rendering of 123.45, followed
                    // by the payment mode and the formatted date, separated by bullets.
                    Text(
                        text = "$amt • ${expense.paymentMode} • $date",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Null, empty or whitespace-only notes are skipped, so neither the spacer nor
                    // the note text is added.
                    expense.note?.takeIf { it.isNotBlank() }?.let {
                        Spacer(Modifier.height(4.dp))
                        Text(text = it, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Only the id goes to onDelete, so the caller decides how to remove the expense.
                IconButton(onClick = { onDelete(expense.id) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Delete")
                }
            }
        }
    }
}
