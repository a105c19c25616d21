package com.syrifen.lifetracker

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.syrifen.lifetracker.ui.screens.ExpensesScreen
import com.syrifen.lifetracker.ui.screens.IncomeScreen
import com.syrifen.lifetracker.ui.screens.NoteDetailScreen
import com.syrifen.lifetracker.ui.screens.NotesListScreen
import com.syrifen.lifetracker.ui.screens.ProfileScreen
import com.syrifen.lifetracker.ui.screens.TasksScreen
import com.syrifen.lifetracker.ui.theme.LifeTrackerTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LifeTrackerTheme {
                LifeTrackerApp()
            }
        }
    }
}

private val bottomItems: List<Triple<String, String, ImageVector>> = listOf(
    Triple("notes", "Notes", Icons.AutoMirrored.Filled.Notes),
    Triple("tasks", "Tasks", Icons.Filled.Checklist),
    Triple("expenses", "Expenses", Icons.Filled.Payments),
    Triple("income", "Income", Icons.Filled.AccountBalanceWallet),
    Triple("profile", "Profile", Icons.Filled.Person),
)

@Composable
private fun LifeTrackerApp() {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    Scaffold(
        bottomBar = {
            NavigationBar {
                bottomItems.forEach { (route, label, icon) ->
                    NavigationBarItem(
                        selected = backStackEntry?.destination?.route == route,
                        onClick = {
                            navController.navigate(route) {
                                popUpTo(navController.graph.findStartDestination().id)
                                launchSingleTop = true
                            }
                        },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController, startDestination = "notes", modifier = Modifier.padding(padding)) {
            composable("notes") { NotesListScreen(navController) }
            composable("note/{id}") { entry ->
                NoteDetailScreen(entry.arguments?.getString("id") ?: "new", navController)
            }
            composable("tasks") { TasksScreen() }
            composable("expenses") { ExpensesScreen() }
            composable("income") { IncomeScreen() }
            composable("profile") { ProfileScreen() }
        }
    }
}
