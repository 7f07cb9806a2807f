/*
 * A dropdown made of a read-only outlined text field and a DropdownMenu in one Box. A local
 * expanded flag opens the menu from the field or its arrow button. Picking an item closes the menu
 * and passes the chosen value to onItemSelected. The caller keeps the selection and passes back
 * its label as selectedValue.
 */
package ui.elements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A read-only field that opens a menu of options (label to value); picking one reports its value.
 * With clearValue, a clear button empties the choice.
 */
@Composable
fun <T> OutlinedDropDown(
    isError: Boolean = false,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    label: String,
    selectedValue: String,
    colors: TextFieldColors,
    clearValue: (() -> Unit)? = null,
    onItemSelected: (T) -> Unit,
    options: () -> List<Pair<String, T>>,
) {
    // Only menu visibility is local; it survives recomposition, while the selection itself lives
    // with the caller.
    var expanded by remember { mutableStateOf(false) }
    // The Box anchors the menu under the field and lets the click overlay match the field's size.
    Box(modifier) {
        OutlinedTextField(
            value = selectedValue,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            enabled = enabled,
            isError = isError,
            label = { Text(label) },
            colors = colors,
            singleLine = true,
            trailingIcon = {
                if (clearValue != null && selectedValue.isNotEmpty() && enabled) {
                    // Clear replaces the arrow only while something is chosen and the field is
                    // enabled. For example, selectedValue "" shows the arrow even when clearValue
                    // is set.
                    IconButton(onClick = clearValue) { Icon(Icons.Filled.Clear, contentDescription = null) }
                } else {
                    IconButton(onClick = { expanded = true }, enabled = enabled) {
                        Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
                    }
                }
            },
        )
        // The field itself opens the menu; the trailing button keeps its own click.
        if (enabled) Box(Modifier.matchParentSize().padding(end = 48.dp).clickable { expanded = true })
        // Tapping outside closes the menu without calling onItemSelected.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // options is called inside the menu content, so the list is built only while the menu
            // is shown. Duplicate labels each get their own entry.
            options().forEach { (text, value) ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    onItemSelected(value)
                }) { Text(text) }
            }
        }
    }
}
