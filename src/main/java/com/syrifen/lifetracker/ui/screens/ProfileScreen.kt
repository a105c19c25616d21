package com.syrifen.lifetracker.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.syrifen.lifetracker.data.dataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

val GREETING_NAME_KEY = stringPreferencesKey("greeting_name")
val PROFILE_AGE_KEY = stringPreferencesKey("profile_age")
val PROFILE_GENDER_KEY = stringPreferencesKey("profile_gender")
val PROFILE_COUNTRY_KEY = stringPreferencesKey("profile_country")

/** One stored profile value, read from the preferences through one of the *FlowCollector classes. */
internal fun profileValue(
    context: Context,
    collector: (FlowCollector<String>) -> FlowCollector<Preferences>,
): Flow<String> = flow { context.dataStore.data.collect(collector(this)) }

@Composable
fun ProfileScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val storedName by remember { profileValue(context, ::NameFlowCollector) }.collectAsState(initial = "")
    val storedAge by remember { profileValue(context, ::AgeFlowCollector) }.collectAsState(initial = "")
    val storedGender by remember { profileValue(context, ::GenderFlowCollector) }.collectAsState(initial = "")
    val storedCountry by remember { profileValue(context, ::CountryFlowCollector) }.collectAsState(initial = "")
    // Each field starts from the stored value and follows it when it changes.
    var name by remember(storedName) { mutableStateOf(storedName) }
    var age by remember(storedAge) { mutableStateOf(storedAge) }
    var gender by remember(storedGender) { mutableStateOf(storedGender) }
    var country by remember(storedCountry) { mutableStateOf(storedCountry) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = if (storedName.isBlank()) "Hello!" else "Hello, $storedName",
            style = MaterialTheme.typography.headlineSmall,
        )
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
        OutlinedTextField(age, { age = it }, Modifier.fillMaxWidth(), label = { Text("Age") }, singleLine = true)
        OutlinedTextField(gender, { gender = it }, Modifier.fillMaxWidth(), label = { Text("Gender") }, singleLine = true)
        OutlinedTextField(country, { country = it }, Modifier.fillMaxWidth(), label = { Text("Country code") }, singleLine = true)
        Button(onClick = { scope.launch { saveProfile(context, name, age, gender, country) } }) {
            Text("Save")
        }
    }
}
