/*
 * Builds the standard screen frame: a top bar coloured from the custom palette, a snackbar host
 * driven by the caller's state, and a page background. The caller's content receives the
 * scaffold's inner padding so it can keep clear of the bar.
 */
package ui.elements

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import cafe.adriel.voyager.navigator.Navigator
import models.customColorsPalette
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * A scaffold with the app's toolbar. The navigation icon runs onBackAction, else pops the
 * navigator.
 */
@Composable
fun BasicThemedScaffold(
    navigator: Navigator,
    titleRes: StringResource?,
    canNavigateBack: Boolean,
    navigationIcon: ImageVector,
    snackbarHostState: SnackbarHostState,
    actions: @Composable RowScope.() -> Unit = {},
    onBackAction: (() -> Unit)? = null,
    content: @Composable (PaddingValues) -> Unit,
) {
    // Read once, so the title, the icon and both backgrounds share one palette.
    val palette = MaterialTheme.customColorsPalette
    Scaffold(
        topBar = {
            TopAppBar(
                title = { titleRes?.let { Text(stringResource(it), color = palette.toolbarIconColors) } },
                navigationIcon = if (canNavigateBack) {
                    {
                        // The ?: falls back to pop() only when onBackAction is null, because
                        // invoking a non-null lambda returns Unit, never null.
                        IconButton(onClick = { onBackAction?.invoke() ?: navigator.pop() }) {
                            Icon(navigationIcon, contentDescription = null, tint = palette.toolbarIconColors)
                        }
                    }
                } else {
                    // Null rather than an empty lambda, so TopAppBar leaves no icon slot and the
                    // title starts at the edge when back is not possible.
                    null
                },
                actions = actions,
                backgroundColor = palette.toolbarBackground,
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        backgroundColor = palette.pagerBackgroundColor,
        content = content,
    )
}
