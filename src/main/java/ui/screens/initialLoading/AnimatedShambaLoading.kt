/*
 * Shows a centred spinner with a progress text. A LaunchedEffect reveals it after half a second,
 * and the composable draws nothing until then unless it is told to show at once.
 */
package ui.screens.initialLoading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import models.customColorsPalette
import ui.elements.SpacerHeight
import ui.theme.defaultMargin

/**
 * The full-screen loader; unless shown immediately it appears after half a second, so quick
 * loads don't flash it.
 */
@Composable
fun AnimatedShambaLoading(showImmediately: Boolean, progress: String) {
    // Starts as showImmediately, so callers can skip the delay.
    var isShown by remember { mutableStateOf(showImmediately) }
    // Runs once per entry into composition; when the loader already shows, setting true changes
    // nothing.
    LaunchedEffect(Unit) {
        delay(500)
        isShown = true
    }
    // Returning early draws nothing while hidden, leaving the space blank for the first 500 ms.
    if (!isShown) return
    // The column fills the screen and centres the spinner and the text both ways.
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The spinner uses the toolbar background colour, and the text below it the secondary text
        // colour.
        CircularProgressIndicator(color = MaterialTheme.customColorsPalette.toolbarBackground)
        SpacerHeight(defaultMargin)
        Text(progress, color = MaterialTheme.customColorsPalette.secondaryTextColor)
    }
}
