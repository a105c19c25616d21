/*
 * Draws one income as a Material card inside a lazy list, reading the row by index from the list
 * it was built with. Tapping anywhere on the card passes the whole Income to onEdit, while the
 * trailing delete button passes only its id to onDelete. Amount and date share one line, formatted
 * with the injected NumberFormat and SimpleDateFormat, and a note line appears only when a note is
 * present and not blank.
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

import com.syrifen.lifetracker.data.local.entity.Income

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date

// Renders one income card of the lazy income list: tap to edit, delete button on the right.
class IncomeListItemContent(
    private val items: List<Income>,
    private val onEdit: (Income) -> Unit,
    private val onDelete: (Long) -> Unit,
    private val currencyFormat: NumberFormat,
    private val dateFormat: SimpleDateFormat
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onEdit(item) }
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the text column all the width left after the icon button, which
                // keeps the button at the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = item.source,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    // The amount is divided by 100.0 before formatting, so 12550 paise is
                    // formatted as 125.5.
                    Text(
                        text = "${currencyFormat.format(item.amountPaise / 100.0)} • ${dateFormat.format(Date(item.dateMillis))}",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Null, empty and whitespace-only notes render nothing, not even the spacer.
                    item.note?.takeIf { it.isNotBlank() }?.let { note ->
                        Spacer(Modifier.height(4.dp))
                        Text(text = note, style = MaterialTheme.typography.bodySmall)
                    }
                }
                IconButton(onClick = { onDelete(item.id) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Delete income")
                }
            }
        }
    }
}
