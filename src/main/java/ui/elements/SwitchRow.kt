/*
 * A full-width row with a label and a switch. The label takes the spare width, so a long label
 * wraps rather than pushing the switch away.
 */
package ui.elements

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import models.customColorsPalette

@Composable
fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.customColorsPalette.secondaryTextColor)
        // Only the switch toggles; taps on the label do nothing.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
