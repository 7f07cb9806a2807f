package ui.screens.accountoverview.account

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import models.customColorsPalette
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.theme.defaultMargin

val headerFontSize = 22.sp
val contentTextSize = 16.sp

/** Width of the left pane (account list or event menu) in the two-pane layout. */
val leftMultiPaneSize = 320.dp

/**
 * A scrolling column with a margin; in the two-pane layout it keeps a readable width in the
 * middle of its pane.
 */
@Composable
fun SingleOrMultiPanLayout(
    isMultiPane: Boolean,
    backgroundColor: Color = MaterialTheme.customColorsPalette.pagerBackgroundColor,
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize().background(backgroundColor), contentAlignment = Alignment.TopCenter) {
        Column(
            modifier = Modifier
                .then(if (isMultiPane) Modifier.widthIn(max = 720.dp) else Modifier)
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(defaultMargin)
        ) {
            content()
        }
    }
}

/**
 * The account menu: opening it the first time also stops the menu icon's hint.
 */
suspend fun toggleAccountDrawerFromMenu(
    accountViewModel: AccountViewModel,
    uiState: AccountUiState.AccountOpened,
    scaffoldState: ScaffoldState,
) {
    if (!uiState.isMenuOpenedOnce) accountViewModel.menuOpenedOnce(uiState)
    toggleScaffoldDrawer(scaffoldState)
}

suspend fun toggleScaffoldDrawer(scaffoldState: ScaffoldState) {
    if (scaffoldState.drawerState.isOpen) scaffoldState.drawerState.close() else scaffoldState.drawerState.open()
}
