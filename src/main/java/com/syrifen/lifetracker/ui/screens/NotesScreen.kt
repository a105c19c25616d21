/*
 * Shows the notes list and a single-note screen that views, edits, saves and deletes notes, with
 * underline and italic formatting and a background colour. NotesListScreen and NoteDetailScreen
 * each get a NotesViewModel through viewModel with the same factory. The detail screen is reached
 * by a route carrying either a numeric id or "new". Formatting is kept as a list of TextSpan
 * ranges apart from the plain text: the toolbar edits it through applyFormatting, each text change
 * shifts it through adjustSpans, buildFormattedText turns it into styled text, and serializeSpans
 * and parseSpans store it as JSON and read it back. tryColor and bestTextColor turn the stored hex
 * background into a colour and pick black or white text to contrast with it.
 */
package com.syrifen.lifetracker.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FormatItalic
import androidx.compose.material.icons.filled.FormatUnderlined
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.syrifen.lifetracker.data.local.entity.Note
import com.syrifen.lifetracker.data.model.SpanType
import com.syrifen.lifetracker.data.model.TextSpan
import com.syrifen.lifetracker.feature.notes.NotesViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlin.math.sqrt

/**
 * Shared decoder for span lists; ignoreUnknownKeys lets stored JSON that carries extra fields
 * still decode instead of throwing.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * Reads the stored span list. A null column or any decoding failure yields an empty list, so a
 * note with broken span data still opens, just without formatting.
 */
private fun parseSpans(spansJson: String?): List<TextSpan> =
    try {
        if (spansJson != null) json.decodeFromString(ListSerializer(TextSpan.serializer()), spansJson)
        else emptyList()
    } catch (_: Exception) {
        emptyList()
    }

/**
 * Writes the span list in the same JSON shape parseSpans reads; saveNote stores the result in the
 * note's spansJson.
 */
private fun serializeSpans(spans: List<TextSpan>): String =
    json.encodeToString(ListSerializer(TextSpan.serializer()), spans)

/**
 * Displays every note from the view model's notes state and recomposes when that state changes.
 * The add button opens the detail route with "new", and a tapped row opens it with that note's id.
 */
@Composable
fun NotesListScreen(navController: NavHostController) {
    val context = LocalContext.current
    val model: NotesViewModel = viewModel(factory = NotesViewModel.factory(context))
    val notes by model.notes.collectAsState()

    Scaffold(
        floatingActionButton = {
            FloatingActionButton(onClick = { navController.navigate("note/new") }) {
                Icon(imageVector = Icons.Filled.Add, contentDescription = "Add note")
            }
        },
    ) { padding ->
        if (notes.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No notes yet. Tap + to add.")
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keying rows by note id keeps each row's state tied to its note when the list
                // reorders or items are added or removed.
                items(notes, key = { it.id }) { note ->
                    NoteListItem(note, onClick = { navController.navigate("note/${note.id}") })
                }
            }
        }
    }
}

/**
 * Renders one card in the background colour stored on the note. The title and text are black or
 * white, as chosen by bestTextColor for contrast, and a blank title shows as "Untitled".
 */
@Composable
internal fun NoteListItem(note: Note, onClick: () -> Unit) {
    val bgColor = tryColor(note.background)
    val textColor = bestTextColor(bgColor)
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
    ) {
        Box(Modifier.fillMaxWidth().background(bgColor)) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text(
                    text = note.title.ifBlank { "Untitled" },
                    style = MaterialTheme.typography.titleLarge.copy(
                        color = textColor,
                        fontWeight = FontWeight.Bold,
                    ),
                )
                Spacer(Modifier.height(6.dp))
                // The preview is cut to 150 characters before layout and then shown on at most two
                // lines, so long notes never lay out their full text here.
                Text(
                    text = note.content.take(150),
                    style = MaterialTheme.typography.bodyMedium.copy(color = textColor),
                    maxLines = 2,
                )
            }
        }
    }
}

/**
 * Hosts both view and edit modes for one note. The LaunchedEffect fills the local state from the
 * view model, and the fields below are then edited in place. Nothing reaches storage until
 * saveNote runs, either from the check button or from going back while editing.
 */
@Composable
fun NoteDetailScreen(noteId: String, navController: NavHostController) {
    val context = LocalContext.current
    val model: NotesViewModel = viewModel(factory = NotesViewModel.factory(context))
    val scope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    // "new" is the route the list screen's add button uses.
    val isNew = noteId == "new"

    var note by remember { mutableStateOf<Note?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    // A new note opens straight into edit mode; an existing note opens read-only.
    var isEditing by remember { mutableStateOf(isNew) }
    // Title, content and background are kept in saved state and survive activity recreation; the
    // note, span list, selection and dialog flags use plain remember and start over.
    var title by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    var content by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    var background by rememberSaveable { mutableStateOf("#FFFFFF") }
    var textSpans by remember { mutableStateOf<List<TextSpan>>(emptyList()) }
    // Mirrors the content field's selection so the formatting buttons know which range to act on;
    // it is updated only from the content field's onValueChange.
    var selection by remember { mutableStateOf(TextRange(0, 0)) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showColorPicker by remember { mutableStateOf(false) }

    val titleFocusRequester = remember { FocusRequester() }
    val contentFocusRequester = remember { FocusRequester() }

    // Runs once per noteId. For an id that is not a number, no note is loaded and the fields stay
    // empty, but loading still ends.
    LaunchedEffect(noteId) {
        if (isNew) {
            title = TextFieldValue("")
            content = TextFieldValue("")
            background = "#FFFFFF"
            textSpans = emptyList()
            note = null
        } else {
            noteId.toLongOrNull()?.let { id ->
                note = model.getById(id)
                title = TextFieldValue(note?.title ?: "")
                content = TextFieldValue(note?.content ?: "")
                background = note?.background ?: "#FFFFFF"
                // Spans are read only here; afterwards they change only through applyFormatting
                // and adjustSpans.
                textSpans = parseSpans(note?.spansJson)
            }
        }
        isLoading = false
        // The title field is composed only after isLoading turns false, so focus is requested
        // after a short pause rather than at once. The keyboard is then shown for the new note.
        if (isNew) {
            delay(100)
            titleFocusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    // Builds a Note from the current fields, keeps it locally, hands it to the view model and then
    // leaves edit mode. The title is trimmed, but the content is stored exactly as typed, with the
    // span list stored as JSON beside it.
    fun saveNote() {
        val now = System.currentTimeMillis()
        // An id of 0 marks a note that is not yet stored; once stored, the kept note takes its new
        // id. createdAt is kept from the loaded note, and only updatedAt is refreshed.
        val saved = Note(
            id = note?.id ?: 0,
            title = title.text.trim(),
            content = content.text,
            spansJson = serializeSpans(textSpans),
            background = background,
            createdAt = note?.createdAt ?: now,
            updatedAt = now,
        )
        // Setting note before the upsert returns makes the delete button available at once and
        // lets the next save reuse this createdAt.
        note = saved
        model.upsert(saved) { id -> note = saved.copy(id = id) }
        // Leaving edit mode swaps the text fields below for read-only text.
        isEditing = false
    }

    // Shared by the system back gesture and the toolbar arrow. A note is saved on the way out only
    // while editing, and only when the title or content has non-blank text, so an empty new note
    // is dropped. In view mode nothing is saved.
    val onBack: () -> Unit = {
        if (isEditing && (title.text.isNotBlank() || content.text.isNotBlank())) saveNote()
        navController.navigateUp()
    }

    BackHandler(onBack = onBack)

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Text(
                text = if (isNew) "New Note" else "Note",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Medium,
            )
            Row(verticalAlignment = Alignment.Top) {
                if (isEditing) {
                    IconButton(onClick = { showColorPicker = true }) {
                        Icon(imageVector = Icons.Filled.Palette, contentDescription = "Background color")
                    }
                    // Enabled only with a non-empty selection; a click replaces the span list with
                    // the toggled result for that range.
                    IconButton(
                        onClick = { textSpans = applyFormatting(selection, textSpans, SpanType.UNDERLINE) },
                        enabled = selection.length > 0,
                    ) {
                        // Primary tint shows that some underline span overlaps the selection. Full
                        // content colour means the button can act, and 38 percent alpha dims it
                        // when nothing is selected.
                        val underlineTint = when {
                            selection.length > 0 && hasFormatting(selection, textSpans, SpanType.UNDERLINE) ->
                                MaterialTheme.colorScheme.primary
                            selection.length > 0 -> LocalContentColor.current
                            else -> LocalContentColor.current.copy(alpha = 0.38f)
                        }
                        Icon(imageVector = Icons.Filled.FormatUnderlined, contentDescription = "Underline", tint = underlineTint)
                    }
                    // Same toggle and tinting as underline, applied to italic spans.
                    IconButton(
                        onClick = { textSpans = applyFormatting(selection, textSpans, SpanType.ITALIC) },
                        enabled = selection.length > 0,
                    ) {
                        val italicTint = when {
                            selection.length > 0 && hasFormatting(selection, textSpans, SpanType.ITALIC) ->
                                MaterialTheme.colorScheme.primary
                            selection.length > 0 -> LocalContentColor.current
                            else -> LocalContentColor.current.copy(alpha = 0.38f)
                        }
                        Icon(imageVector = Icons.Filled.FormatItalic, contentDescription = "Italic", tint = italicTint)
                    }
                    IconButton(onClick = { saveNote() }) {
                        Icon(imageVector = Icons.Filled.Check, contentDescription = "Save")
                    }
                } else {
                    // Delete is offered only once a note exists, that is, after one is loaded or
                    // after the first save.
                    if (note != null) {
                        IconButton(onClick = { showDeleteDialog = true }) {
                            Icon(imageVector = Icons.Filled.Delete, contentDescription = "Delete")
                        }
                    }
                    // Entering edit mode shows the keyboard, but no field is given focus here.
                    IconButton(onClick = {
                        isEditing = true
                        keyboardController?.show()
                    }) {
                        Icon(imageVector = Icons.Filled.Edit, contentDescription = "Edit")
                    }
                }
            }
        }

        // The spinner replaces the body until the LaunchedEffect finishes, so an existing note
        // never shows the empty starting values of the fields.
        if (isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            if (showDeleteDialog) {
                DeleteConfirmationDialog(
                    onConfirm = {
                        scope.launch {
                            // Runs in the screen's coroutine scope, and navigation back happens
                            // after the delete call returns. If note is null, nothing is deleted
                            // but the screen still closes.
                            note?.let { model.delete(it.id) }
                            navController.navigateUp()
                        }
                    },
                    onDismiss = { showDeleteDialog = false },
                )
            }
            if (showColorPicker) {
                // The chosen hex string becomes background and closes the dialog. It repaints the
                // screen at once but is stored only on the next save.
                ColorPickerDialog(
                    currentColor = background,
                    onColorSelected = {
                        background = it
                        showColorPicker = false
                    },
                    onDismiss = { showColorPicker = false },
                )
            }

            // Both colours are worked out on every recomposition from the hex string, so a colour
            // change repaints the body straight away.
            val bgColor = tryColor(background)
            val textColor = bestTextColor(bgColor)

            // imePadding keeps the end of the scrolled text above the keyboard.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(bgColor)
                    .verticalScroll(rememberScrollState())
                    .imePadding(),
            ) {
                if (isEditing) {
                    // Title
                    BasicTextField(
                        value = title,
                        onValueChange = { title = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                            .focusRequester(titleFocusRequester),
                        textStyle = TextStyle(
                            color = textColor,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 28.sp,
                        ),
                        decorationBox = { innerTextField ->
                            Box {
                                // The placeholder is drawn only while the title is empty, and the
                                // real field is drawn over it in the same Box.
                                if (title.text.isEmpty()) {
                                    Text(
                                        text = "Title",
                                        style = TextStyle(
                                            color = textColor.copy(alpha = 0.6f),
                                            fontSize = 24.sp,
                                            fontWeight = FontWeight.Bold,
                                            lineHeight = 28.sp,
                                        ),
                                    )
                                }
                                innerTextField()
                            }
                        },
                    )

                    // Content: formatted text drawn under a transparent editor
                    Box(Modifier.fillMaxWidth().padding(16.dp)) {
                        // Placeholder shown beneath the editor while the content is empty.
                        if (content.text.isEmpty()) {
                            Text(
                                text = "Write your notes here...",
                                style = TextStyle(
                                    color = textColor.copy(alpha = 0.6f),
                                    fontSize = 16.sp,
                                ),
                            )
                        }
                        // This Text draws the visible content with its spans applied. The field
                        // below sits at the same place with the same 16.sp size, so the caret and
                        // selection it draws fall over these glyphs.
                        Text(
                            text = buildFormattedText(content, textSpans),
                            modifier = Modifier.fillMaxWidth(),
                            overflow = TextOverflow.Visible,
                            onTextLayout = { },
                            style = TextStyle(color = textColor, fontSize = 16.sp),
                        )
                        // Its text colour is transparent, so the user sees the styled Text beneath
                        // while this field still takes input and draws the caret and selection.
                        BasicTextField(
                            value = content,
                            onValueChange = { newValue ->
                                val oldText = content.text
                                content = newValue
                                selection = newValue.selection
                                if (newValue.text != oldText) {
                                    // Only a real text change shifts spans; moving the cursor or
                                    // selection alone leaves them untouched. adjustSpans gets the
                                    // text from before and after this single edit.
                                    textSpans = adjustSpans(oldText, newValue.text, textSpans)
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(contentFocusRequester),
                            textStyle = TextStyle(
                                color = Color.Transparent,
                                fontSize = 16.sp,
                            ),
                            cursorBrush = SolidColor(textColor),
                            visualTransformation = VisualTransformation.None,
                        )
                    }
                } else {
                    // The read-only view uses the editor's font sizes but has no transparent
                    // overlay.
                    Text(
                        text = title.text.ifBlank { "Untitled" },
                        modifier = Modifier.padding(16.dp),
                        style = TextStyle(
                            color = textColor,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    Text(
                        text = buildFormattedText(content, textSpans),
                        modifier = Modifier.padding(16.dp),
                        style = TextStyle(color = textColor, fontSize = 16.sp),
                    )
                }
            }
        }
    }
}

/**
 * Only reports the choice. Confirm and dismiss go to the caller, which performs the delete or
 * closes the dialog.
 */
@Composable
private fun DeleteConfirmationDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text("Delete") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Delete Note") },
        text = { Text("Are you sure you want to delete this note?") },
    )
}

/**
 * Offers ten fixed light colours in two rows of five, split by chunked(5). Choosing one reports
 * its hex string, while Close or tapping outside calls onDismiss. The check mark appears only when
 * currentColor equals a swatch string exactly, so a stored colour in different letter case, or one
 * not in this list, shows no mark.
 */
@Composable
private fun ColorPickerDialog(currentColor: String, onColorSelected: (String) -> Unit, onDismiss: () -> Unit) {
    val colors = listOf(
        "#FFFFFF", "#FAFAFA", "#F5F5F5", "#ECEFF1", "#E8F5E9",
        "#E3F2FD", "#FFFDE7", "#F3E5F5", "#E0F7FA", "#F9FBE7",
    )
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.extraLarge, tonalElevation = 8.dp) {
            Column(Modifier.padding(16.dp)) {
                Text(
                    text = "Choose Background Color",
                    modifier = Modifier.padding(bottom = 16.dp),
                    style = MaterialTheme.typography.titleMedium,
                )
                Column {
                    colors.chunked(5).forEach { row ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top,
                        ) {
                            row.forEach { color ->
                                val swatch = tryColor(color)
                                Box(
                                    modifier = Modifier
                                        .size(40.dp)
                                        .background(swatch, RoundedCornerShape(20.dp))
                                        .clickable { onColorSelected(color) }
                                        .padding(4.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    if (currentColor == color) {
                                        // The check is tinted with bestTextColor of its own swatch
                                        // so it stays visible on it.
                                        Icon(
                                            imageVector = Icons.Filled.Check,
                                            contentDescription = "Selected",
                                            modifier = Modifier.size(24.dp),
                                            tint = bestTextColor(swatch),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
                    Text("Close")
                }
            }
        }
    }
}

/**
 * Parses a hex string such as "#RRGGBB" with the platform parser. Anything the parser rejects
 * falls back to white instead of throwing into the composition.
 */
private fun tryColor(hex: String): Color =
    try {
        Color(android.graphics.Color.parseColor(hex))
    } catch (_: Exception) {
        Color.White
    }

/**
 * Picks black or white text for a background. Channels are scaled to 0..255 and combined with
 * weights 0.299, 0.587 and 0.114 under a square root, giving 0..255. For #FFFFFF every channel is
 * 255 and the weights sum to 1, so the result is 255 and the text is black. For pure blue #0000FF
 * the result is sqrt(0.114 * 255 * 255), about 86, which is below 130, so the text is white.
 */
private fun bestTextColor(bg: Color): Color {
    val r = bg.red * 255
    val g = bg.green * 255
    val b = bg.blue * 255
    // Perceived brightness of the background
    val brightness = sqrt(0.299 * r * r + 0.587 * g * g + 0.114 * b * b)
    return if (brightness < 130.0) Color.White else Color.Black
}

/**
 * Maps each span type to its style. The when is an expression with no else branch, so every
 * SpanType must be listed, and a new type fails to compile until it has a style here. This
 * screen's buttons create only underline and italic spans.
 */
private fun TextSpan.toSpanStyle(): SpanStyle = when (type) {
    SpanType.UNDERLINE -> SpanStyle(textDecoration = TextDecoration.Underline)
    SpanType.ITALIC -> SpanStyle(fontStyle = FontStyle.Italic)
    SpanType.SUBTITLE -> SpanStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
}

/**
 * The comparison is strict, so a span that only touches a selection edge does not count as present.
 */
private fun hasFormatting(selection: TextRange, spans: List<TextSpan>, type: SpanType): Boolean {
    if (selection.length == 0) return false
    // One overlapping span of the type is enough. A selection that is only partly formatted
    // therefore reports true, and the next toggle removes formatting rather than extending it.
    return spans.any { it.type == type && it.start < selection.end && it.end > selection.start }
}

/**
 * Toggles one style over the selection and returns a new list sorted by start; the input list is
 * left unchanged. If the type overlaps the selection, it is cleared from that range. Otherwise the
 * range gets the type, merged with any spans of that type that touch it.
 */
private fun applyFormatting(selection: TextRange, spans: List<TextSpan>, type: SpanType): List<TextSpan> {
    if (selection.length <= 0) return spans
    val newSpans = spans.toMutableList()
    val start = selection.start
    val end = selection.end

    if (hasFormatting(selection, spans, type)) {
        // Spans wholly inside the selection go first, so any remaining overlapping span sticks out
        // on one or both sides. For ITALIC 0..10 with selection 3..6, the span is split into 0..3
        // and 6..10.
        newSpans.removeAll { it.type == type && it.start >= start && it.end <= end }
        val partial = newSpans.filter { it.type == type && it.start < end && it.end > start }
        partial.forEach { span ->
            newSpans.remove(span)
            if (span.start < start) newSpans.add(TextSpan(span.start, start, type))
            if (span.end > end) newSpans.add(TextSpan(end, span.end, type))
        }
    } else {
        // Spans inside the selection are swallowed by the new one. Spans of the type that end
        // exactly at start, or begin exactly at end, are merged: with ITALIC 2..5 and selection
        // 5..8, the touching span turns the new span into 2..8.
        newSpans.removeAll { it.type == type && it.start >= start && it.end <= end }
        val adjacent = newSpans.filter { it.type == type && (it.end == start || it.start == end) }
        var newStart = start
        var newEnd = end
        adjacent.forEach { span ->
            newSpans.remove(span)
            if (span.end == start) newStart = span.start
            if (span.start == end) newEnd = span.end
        }
        // On this path hasFormatting was false, so no span of this type overlaps the selection and
        // the added span does not overlap others of its type.
        newSpans.add(TextSpan(newStart, newEnd, type))
    }
    return newSpans.sortedBy { it.start }
}

/**
 * Returns the first index where the strings differ, the shorter length when one is a prefix of the
 * other, or -1 when they are equal. "abc" against "abXc" gives 2, and "abc" against "abcd" gives
 * 3.
 */
private fun findChangeStart(s: String, t: String): Int {
    val minLength = minOf(s.length, t.length)
    for (i in 0 until minLength) {
        if (s[i] != t[i]) return i
    }
    return if (s.length != t.length) minLength else -1
}

/**
 * Shifts span ranges after one text edit. The edit is treated as a single insertion or deletion of
 * |lengthDiff| characters starting at the first differing index. When the length is unchanged, no
 * range is shifted.
 */
private fun adjustSpans(oldText: String, newText: String, spans: List<TextSpan>): List<TextSpan> {
    val changePosition = findChangeStart(oldText, newText)
    if (changePosition == -1) return spans
    val lengthDiff = newText.length - oldText.length
    val newSpans = spans.toMutableList()
    val spansToRemove = mutableListOf<TextSpan>()

    newSpans.forEachIndexed { i, span ->
        when {
            // For an insertion, "hello" to "heXYllo" gives change 2 and diff 2. A span 3..5 moves
            // to 5..7, and a span 0..3 that straddles the point grows to 0..5. A span that ends
            // exactly at the point is not extended.
            lengthDiff > 0 -> when {
                span.start >= changePosition -> newSpans[i] = span.copy(start = span.start + lengthDiff, end = span.end + lengthDiff)
                span.end > changePosition -> newSpans[i] = span.copy(end = span.end + lengthDiff)
            }
            lengthDiff < 0 -> {
                // lengthDiff is negative here, so deleteEnd is the exclusive end of the deleted
                // run in the old text. Deleting "cdef" from "abcdefgh" gives change 2 and
                // deleteEnd 6. Span 6..8 moves to 2..4, 3..5 is removed, 4..8 becomes 2..4, 1..4
                // is cut to 1..2, and 0..8 shrinks to 0..4.
                val deleteEnd = changePosition - lengthDiff
                when {
                    span.start >= deleteEnd -> newSpans[i] = span.copy(start = span.start + lengthDiff, end = span.end + lengthDiff)
                    span.end > changePosition -> when {
                        span.start >= changePosition -> when {
                            span.end <= deleteEnd -> spansToRemove.add(span)
                            else -> newSpans[i] = span.copy(start = changePosition, end = span.end + lengthDiff)
                        }
                        // A span running into the deleted run keeps its part before it.
                        span.end <= deleteEnd -> newSpans[i] = span.copy(end = changePosition)
                        else -> newSpans[i] = span.copy(end = span.end + lengthDiff)
                    }
                }
            }
        }
    }
    // Spans wholly inside the deleted run are collected during the loop and removed only here,
    // because removing from newSpans while forEachIndexed walks it would break the iteration.
    newSpans.removeAll(spansToRemove)
    // The final guard drops any range that ended up empty, negative or past the end of the new
    // text.
    newSpans.removeIf { it.start < 0 || it.end < 0 || it.start >= it.end || it.end > newText.length }
    return newSpans.sortedBy { it.start }
}

/**
 * Builds the displayed text: the full plain text with each span's style laid over its range. The
 * selection in value is not used. Spans whose range is empty or runs past the text are skipped.
 */
private fun buildFormattedText(value: TextFieldValue, spans: List<TextSpan>) = buildAnnotatedString {
    append(value.text)
    spans.forEach { span ->
        if (span.start <= value.text.length && span.end <= value.text.length && span.start < span.end) {
            addStyle(span.toSpanStyle(), span.start, span.end)
        }
    }
}
