/*
 * Shows a Material snackbar for the account screens, padded by the default margin so it sits clear
 * of the screen edges.
 */
package ui.screens.accountoverview

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import models.customColorsPalette
import ui.theme.defaultMargin
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier

/**
 * The account screens' snackbar in the app's toolbar colours.
 */
@Composable
fun AccountSnackBar(snackbarData: SnackbarData) {
    // The snackbar data supplies the message and any action; this wrapper sets only the padding
    // and colours.
    Snackbar(
        snackbarData = snackbarData,
        modifier = Modifier.padding(defaultMargin),
        backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
        contentColor = MaterialTheme.customColorsPalette.toolbarIconColors,
    )
}
