package com.syrifen.lifetracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.syrifen.lifetracker.data.local.entity.Income
import com.syrifen.lifetracker.feature.income.IncomeViewModel

@Composable
fun IncomeScreen() {
    val context = LocalContext.current
    val vm: IncomeViewModel = viewModel(factory = IncomeViewModel.factory(context))
    // Read here, so the list items and their count come from the same composition.
    val incomes = vm.incomes.collectAsState().value
    val currencyFormat = remember { rupeeFormat() }
    val dateFormat = remember { entryDateFormat() }
    // null: no dialog; an Income with id 0: new income; otherwise the income being edited.
    var dialogIncome by remember { mutableStateOf<Income?>(null) }

    Scaffold(
        floatingActionButton = {
            FloatingActionButton(onClick = {
                dialogIncome = Income(amountPaise = 0, category = "", source = "", note = null)
            }) {
                Icon(Icons.Filled.Add, contentDescription = "Add income")
            }
        },
    ) { padding ->
        val itemContent = IncomeListItemContent(
            items = incomes,
            onEdit = { dialogIncome = it },
            onDelete = vm::deleteIncome,
            currencyFormat = currencyFormat,
            dateFormat = dateFormat,
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(
                count = incomes.size,
                key = IncomeListKey({ (it as Income).id }, incomes),
                contentType = IncomeListContentType(IncomeListNullContentType, incomes),
            ) { index ->
                itemContent(this, index)
            }
        }
    }

    dialogIncome?.let { income ->
        var source by remember { mutableStateOf(income.source) }
        var category by remember { mutableStateOf(income.category) }
        EntryDialog(
            title = if (income.id == 0L) "New income" else "Edit income",
            amountPaise = income.amountPaise,
            note = income.note,
            canSave = true,
            onDismiss = { dialogIncome = null },
            onSave = { amountPaise, note ->
                vm.upsertIncome(amountPaise, category.trim(), source.trim(), note, income.id.takeIf { it != 0L })
                dialogIncome = null
            },
        ) {
            OutlinedTextField(value = source, onValueChange = { source = it }, label = { Text("Source") }, singleLine = true)
            OutlinedTextField(value = category, onValueChange = { category = it }, label = { Text("Category") }, singleLine = true)
        }
    }
}
