/*
 * Defines composable slot lambdas for the event info screen: the toolbar title, the back
 * navigation icon and the Open button's label. Each is tinted with the palette's toolbarIconColors
 * so they match. Callers hand these values to components that take a composable content slot. The
 * button label is full width and centred within its row.
 */
package ui.screens.eventinfo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_info_title
import myapplication.shared.generated.resources.account_open_button_text
import org.jetbrains.compose.resources.stringResource

/**
 * Title of the event info toolbar.
 */
val toolbarTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(Res.string.account_info_title),
        color = MaterialTheme.customColorsPalette.toolbarIconColors,
    )
}

/**
 * The auto-mirrored back arrow flips direction in right-to-left layouts.
 */
val toolbarNavigationIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "",
        tint = MaterialTheme.customColorsPalette.toolbarIconColors,
    )
}

/**
 * Content of the event's Open button.
 */
val openButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(Res.string.account_open_button_text),
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.customColorsPalette.toolbarIconColors,
        textAlign = TextAlign.Center,
    )
}
