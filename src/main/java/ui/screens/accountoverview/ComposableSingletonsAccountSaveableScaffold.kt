package ui.screens.accountoverview

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign

import models.customColorsPalette

// Shared, non-capturing composable lambdas used by the account saveable scaffold
object `ComposableSingletons$AccountSaveableScaffoldKt` {
    internal val `lambda$1734681144`: @Composable () -> Unit = {
        closeIconContent()
    }
    /**
     * The RowScope receiver matches the content slot type of Material buttons, so this lambda can
     * be passed directly as button content.
     */
    internal val `lambda$-1229873889`: @Composable RowScope.() -> Unit = {
        closeTextButtonFirst()
    }
    internal val `lambda$-1450058904`: @Composable RowScope.() -> Unit = {
        closeTextButtonSecond()
    }
}
@Composable
private inline fun `ComposableSingletons$AccountSaveableScaffoldKt`.closeIconContent() {
    // The tint comes from the custom palette, so the icon uses the same toolbar color as the Close
    // text labels.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "",
        tint = MaterialTheme.customColorsPalette.toolbarIconColors
    )
}
@Composable
private inline fun RowScope.closeTextButtonFirst() {
    Text(
        text = "Close",
        color = MaterialTheme.customColorsPalette.toolbarIconColors,
        textAlign = TextAlign.Center
    )
}
@Composable
private inline fun RowScope.closeTextButtonSecond() {
    Text(
        text = "Close",
        color = MaterialTheme.customColorsPalette.toolbarIconColors,
        textAlign = TextAlign.Center
    )
}
