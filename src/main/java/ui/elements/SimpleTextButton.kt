/*
 * A borderless text button in the palette's link colour; a null text shows an empty label.
 */
package ui.elements

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import models.customColorsPalette

@Composable
fun SimpleTextButton(onClick: () -> Unit, text: String?) {
    TextButton(onClick = onClick) {
        Text(text.orEmpty(), color = MaterialTheme.customColorsPalette.linkBlue)
    }
}
