/*
 * Two full-screen states centred in the available space: a plain message from a string resource,
 * and an error message from a plain string with one action button below it.
 */
package ui.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import models.customColorsPalette
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.theme.defaultMargin

/**
 * Takes a string resource, so only fixed texts fit here; the error variant takes plain strings
 * instead.
 */
@Composable
fun FullScreenMessage(message: StringResource) {
    Column(
        Modifier.fillMaxSize().padding(defaultMargin),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Centred alignment keeps wrapped lines of a long message balanced under one another.
        Text(
            stringResource(message),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
fun FullScreenErrorMessage(message: String, actionText: String, onActionClicked: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(defaultMargin),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = MaterialTheme.customColorsPalette.primaryTextColor, textAlign = TextAlign.Center)
        // Keeps the button one default margin below the message.
        SpacerHeight(defaultMargin)
        // The button uses Material's default colours, not the custom palette.
        Button(onClick = onActionClicked) { Text(actionText) }
    }
}
