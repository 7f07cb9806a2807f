package ui.screens.accountoverview.account

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import models.customColorsPalette
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.halfDefaultMargin

/**
 * A text field of the account and event forms, the width of its column.
 */
@Composable
fun FormTextField(
    value: String,
    label: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    singleLine: Boolean = true,
    isError: Boolean = false,
    onValueChange: (String) -> Unit,
) {
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.padding(vertical = halfDefaultMargin),
        label = { Text(label) },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 4,
        isError = isError,
        colors = NonBrandedTextFieldColors(),
    )
}

/**
 * A field for a value typed as text, such as a date: the value changes only when the text
 * parses, and text that does not parse is marked.
 */
@Composable
fun <T> ParsedTextField(value: T, label: String, modifier: Modifier = Modifier.fillMaxWidth(), parse: (String) -> T, onParsed: (T) -> Unit) {
    var text by remember(value) { mutableStateOf(value.toString()) }
    FormTextField(text, label, modifier, isError = runCatching { parse(text) }.isFailure) {
        text = it
        runCatching { parse(it) }.onSuccess(onParsed)
    }
}

/**
 * A form row with a delete button at its end, disabled when the item may not be removed.
 */
@Composable
fun RemovableRow(canRemove: Boolean = true, onRemove: () -> Unit, content: @Composable RowScope.() -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        content()
        IconButton(onClick = onRemove, enabled = canRemove) {
            Icon(Icons.Filled.Delete, contentDescription = null, tint = MaterialTheme.customColorsPalette.secondaryTextColor.copy(alpha = if (canRemove) 1f else 0.3f))
        }
    }
}

/**
 * A button that adds an entry to a form's list.
 */
@Composable
fun AddEntryButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick, modifier = Modifier.padding(vertical = 4.dp)) {
        Text("+ $text", color = MaterialTheme.customColorsPalette.secondaryTextColor)
    }
}
