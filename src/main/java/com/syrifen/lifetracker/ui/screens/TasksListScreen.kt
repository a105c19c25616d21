package com.syrifen.lifetracker.ui.screens

import android.app.DatePickerDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.syrifen.lifetracker.data.local.entity.Task
import com.syrifen.lifetracker.feature.tasks.TasksViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// The screen's composable lambdas are the compiled singletons of ComposableSingletonsTasksScreenKt
// (Function2/Function3 taking the Composer), so slots call them with currentComposer.
private val slots = ComposableSingletonsTasksScreenKt

@Composable
fun SectionTitle(text: String, highlighted: Boolean) {
    Text(
        text = text,
        modifier = Modifier.padding(vertical = 8.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        color = if (highlighted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
fun TasksScreen() {
    val context = LocalContext.current
    val vm: TasksViewModel = viewModel(factory = TasksViewModel.factory(context))
    val activeTasks by vm.activeTasks.collectAsState()
    val completedTasks by vm.completedTasks.collectAsState()
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy", Locale.getDefault()) }
    // null: no dialog; a Task with id 0: a new task; otherwise the task being edited.
    var dialogTask by remember { mutableStateOf<Task?>(null) }

    Scaffold(
        floatingActionButton = {
            FloatingActionButton(onClick = { dialogTask = Task(title = "", description = "") }) {
                slots.addTaskButtonText(currentComposer, 0)
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The two lists come from separate queries, so a toggled task can briefly be in both:
            // each section keys its items apart.
            item { slots.activeTasksHeader(this, currentComposer, 0) }
            items(activeTasks, key = { "active/${it.id}" }, contentType = TasksDefaultKey) { task ->
                TaskRow(task, dateFormat, vm, onEdit = { dialogTask = task })
            }
            item { slots.completedTasksHeader(this, currentComposer, 0) }
            items(completedTasks, key = { "completed/${it.id}" }, contentType = TasksDefaultKey) { task ->
                TaskRow(task, dateFormat, vm, onEdit = { dialogTask = task })
            }
        }
    }

    dialogTask?.let { task ->
        TaskDialog(
            task = task,
            dateFormat = dateFormat,
            onDismiss = { dialogTask = null },
            onSave = {
                vm.upsertTask(it)
                dialogTask = null
            },
        )
    }
}

@Composable
private fun TaskRow(task: Task, dateFormat: SimpleDateFormat, vm: TasksViewModel, onEdit: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onEdit)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = task.title,
                    style = MaterialTheme.typography.titleMedium,
                    textDecoration = if (task.isCompleted) TextDecoration.LineThrough else null,
                )
                if (task.description.isNotBlank()) {
                    Text(text = task.description, style = MaterialTheme.typography.bodyMedium)
                }
                task.dueMillis?.let {
                    Text(text = "Due ${dateFormat.format(Date(it))}", style = MaterialTheme.typography.bodySmall)
                }
            }
            TextButton(onClick = { vm.toggleComplete(task.id) }) {
                slots.toggleDoneButtonText(this, currentComposer, 0)
            }
            IconButton(onClick = remember(task) { DeleteTaskAction(vm::deleteTask, task) }) {
                slots.deleteTaskIcon(currentComposer, 0)
            }
        }
    }
}

@Composable
private fun TaskDialog(task: Task, dateFormat: SimpleDateFormat, onDismiss: () -> Unit, onSave: (Task) -> Unit) {
    val context = LocalContext.current
    var title by remember { mutableStateOf(task.title) }
    var description by remember { mutableStateOf(task.description) }
    var dueMillis by remember { mutableStateOf(task.dueMillis) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (task.id == 0L) "New task" else "Edit task") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { slots.titleLabel(currentComposer, 0) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { slots.descriptionLabel(currentComposer, 0) },
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = {
                        val shown = Calendar.getInstance().apply { dueMillis?.let { timeInMillis = it } }
                        DatePickerDialog(
                            context,
                            { _, year, month, day ->
                                dueMillis = Calendar.getInstance().apply { set(year, month, day) }.timeInMillis
                            },
                            shown.get(Calendar.YEAR),
                            shown.get(Calendar.MONTH),
                            shown.get(Calendar.DAY_OF_MONTH),
                        ).show()
                    }) {
                        Text(dueMillis?.let { "Due ${dateFormat.format(Date(it))}" } ?: "Set due date")
                    }
                    if (dueMillis != null) {
                        TextButton(onClick = { dueMillis = null }) {
                            slots.clearDueDateButtonText(this, currentComposer, 0)
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(
                        task.copy(
                            title = title.trim(),
                            description = description.trim(),
                            dueMillis = dueMillis,
                            updatedAt = System.currentTimeMillis(),
                        )
                    )
                },
                enabled = title.isNotBlank(),
            ) {
                slots.saveButtonText(this, currentComposer, 0)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                slots.cancelButtonText(this, currentComposer, 0)
            }
        },
    )
}
