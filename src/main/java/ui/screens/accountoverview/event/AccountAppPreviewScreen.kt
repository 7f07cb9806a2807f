/*
 * Previews an event as the guest app draws it. A Voyager Navigator runs the given screen in a 400
 * dp pane, and the extra content sits beside it. Before the navigator is composed, the event id
 * and account id are saved in the shared Settings under the keys the guest screens read. The back
 * arrow in the top bar calls onBack, and so does system back in the single-pane layout.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.NavigatorDisposeBehavior
import com.russhwolf.settings.Settings
import data.account.model.Account
import data.account.model.EventReference
import models.customColorsPalette
import org.koin.compose.koinInject
import ui.theme.defaultMargin

/**
 * The event as the guest app shows it, in a phone-sized pane beside a note on what the preview
 * shows. The settings keys name the event that the preview's home screen reads.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AccountAppPreviewScreen(
    isMultiPane: Boolean,
    eventReference: EventReference,
    account: Account,
    screen: Screen,
    title: String,
    onBack: () -> Unit,
    extra: @Composable () -> Unit,
) {
    // Disabled with two panes, so system back there is left to other handlers.
    BackHandler(!isMultiPane) { onBack() }
    val settings = koinInject<Settings>()
    // Written before the nested navigator composes its screen, which reads them.
    remember(eventReference.eventId, account.accountId) {
        // The block is keyed on both ids. Both keys are written again only when the event or the
        // account changes, not on every recomposition.
        settings.putString("activeEventSelectedKey", eventReference.eventId)
        settings.putString("activeAccount", account.accountId)
    }
    val palette = MaterialTheme.customColorsPalette
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, color = palette.toolbarIconColors) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = palette.toolbarIconColors)
                    }
                },
                backgroundColor = palette.toolbarBackground,
                elevation = 0.dp,
            )
        },
    ) {
        Row(modifier = Modifier.fillMaxSize().background(palette.pagerBackgroundColor)) {
            // The fixed 400 dp width keeps the preview at phone size whatever the window width.
            Box(modifier = Modifier.width(400.dp).fillMaxHeight().padding(defaultMargin)) {
                // Both dispose flags are on, so the preview's navigator and its steps are disposed
                // when it leaves composition.
                Navigator(screen, NavigatorDisposeBehavior(true, true))
            }
            Column(modifier = Modifier.padding(defaultMargin)) {
                // Text in extra takes the primary text colour through LocalContentColor, unless it
                // sets a colour of its own.
                CompositionLocalProvider(LocalContentColor provides palette.primaryTextColor) { extra() }
            }
        }
    }
}
