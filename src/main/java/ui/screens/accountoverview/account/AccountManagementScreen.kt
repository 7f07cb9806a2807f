/*
 * Builds the account area as a Voyager screen: it gets an AccountViewModel from Koin in demo or
 * normal mode, collects that model's UI state and error flows, and renders a Scaffold from them.
 * Errors become snackbar messages that are cleared on the model once the snackbar closes, and a
 * SignedOut state sends navigation back to the sign-in flow. In single-pane layout
 * AccountScreenChooserMenu fills the scaffold. In multi-pane layout a Row shows an event menu or
 * account list on the left, picked by the state type, and the same chooser menu on the right.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.LocalPlatformContext
import com.russhwolf.settings.Settings
import common.isMultiPaneUi
import di.AppMode
import di.OSPlatform
import extensions.keyboardDismissOnFastSwipeDown
import models.customColorsPalette
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import org.koin.core.parameter.ParametersHolder
import ui.screens.accountoverview.AccountManagement
import ui.screens.accountoverview.AccountScreenChooserMenu
import ui.screens.accountoverview.AccountSnackBar
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.EventLoadedData
import ui.screens.accountoverview.event.EventOverviewScreenMenu
import ui.screens.home.isKeyboardVisible
import ui.screens.settings.getStatusNavigationColorsModifier
import ui.screens.signin.SignInScreenNavigator
import ui.screens.signin.SignedOutThemedScreen

/**
 * isDemo is the only input; it selects AppMode.Demo or AppMode.Normal for the view model's
 * parameters.
 */
class AccountManagementScreen(
    val isDemo: Boolean
) : Screen {

        @Composable
        override fun Content() {
            // Runs on every composition of Content, so it logs again on each recomposition, not
            // only when the screen opens.
            println("OPENING ACCOUNT OVERVIEW - Local Navigator "+ LocalNavigator.current)

            val context = LocalPlatformContext.current
            val settings = koinInject<Settings>()
            val osPlatform = koinInject<OSPlatform>()

            // All scroll states are remembered here, above the pane switch, so each pane's scroll
            // position stays while Content remains composed, and both layouts read the same state
            // objects.
            val accountListScrollState = rememberLazyListState()

            val accountOpenedScrollState = rememberScrollState()
            val eventMenuScrollState = rememberScrollState()
            val eventInfoScrollState = rememberScrollState()

            // Shared by the Scaffold's snackbar host below and by the child menus, which get the
            // same instance.
            val scaffoldState = rememberScaffoldState()
            // currentOrThrow throws if no Voyager Navigator is provided, so this screen must be
            // shown inside one.
            val navigator = LocalNavigator.currentOrThrow

            BoxWithConstraints {
                // Read inside the BoxWithConstraints scope and reused for the snackbar spacer, the
                // state sync below and the choice of layout.
                val isMultiPane = isMultiPaneUi()

                SignedOutThemedScreen {
                    // Scoped to this screen, so recompositions reuse one model; the parameters
                    // hold the mode first and the platform context second, and the Koin definition
                    // must expect that order.
                    val accountViewModel = getScreenModel<AccountViewModel>(parameters = {
                        val mode = when (isDemo) {
                            true -> AppMode.Demo
                            false -> AppMode.Normal
                        }
                        ParametersHolder(mutableListOf(mode, context))
                    })

                    // Both flows are collected only while the lifecycle is at least STARTED; each
                    // new value recomposes this block.
                    val accountState by accountViewModel.accountUiStateFlow.collectAsStateWithLifecycle()
                    val errorMessage by accountViewModel.errorMessageStateFlow.collectAsStateWithLifecycle()

                    // The error carries a string resource and a code passed as its format
                    // argument; with no error the message is the empty string, which the effect
                    // below ignores.
                    val snackBarMessage = errorMessage?.let {
                        stringResource(it.message, it.code)
                    } ?: ""

                    // Keyed on the text, so a new message restarts the effect. showSnackbar
                    // suspends until the snackbar is dismissed or times out, and only then is the
                    // message cleared. If a different message arrives first, this run is cancelled
                    // before clearing.
                    LaunchedEffect(snackBarMessage){
                        if (snackBarMessage.isNotEmpty()) {
                            scaffoldState.snackbarHostState.showSnackbar(snackBarMessage)
                            accountViewModel.clearSnackbarMessage()
                        }
                    }

                    // Re-runs on every state change, but acts only on SignedOut: it empties this
                    // navigator's stack, then replaces the sign-in screen on the parent navigator
                    // when one exists, or on this navigator otherwise.
                    LaunchedEffect(accountState){
                        if (accountState is AccountUiState.SignedOut){
                            navigator.popAll()
                            if (navigator.parent == null) {
                                println("xxx parent is null")
                                navigator.replace(SignInScreenNavigator())
                            } else {
                                println("xxx parent is not null")
                                navigator.parent?.replace(SignInScreenNavigator())
                            }
                        }
                    }

                    // when the multiview is on, we have to update the composable accordingly
                    val accountStateSafe = accountState
                    // Runs during composition, so each recomposition that sees a loaded account
                    // list in multi-pane layout passes that list to showAccountList again.
                    if (accountStateSafe is AccountUiState.AccountListLoaded && isMultiPane) {
                        accountViewModel.showAccountList(accountStateSafe.accountList)
                    }

                    val keyboardController = LocalSoftwareKeyboardController.current
                    // The fast-swipe-down dismissal is added only on iOS and only while the
                    // keyboard is visible; in every other case a plain Modifier is used.
                    val keyboardModifier = if (isKeyboardVisible() && osPlatform is OSPlatform.IOS) {
                        Modifier.keyboardDismissOnFastSwipeDown(keyboardController)
                    } else {
                        Modifier
                    }

                    // The status/navigation colour modifier comes first and the keyboard modifier
                    // is chained after it with then.
                    Scaffold(
                        modifier = getStatusNavigationColorsModifier(
                            statusBarDarkIcons = true,
                            navigationColor = MaterialTheme.customColorsPalette.toolbarBackground
                        ).then(keyboardModifier),
                        scaffoldState = scaffoldState,
                        snackbarHost = {
                            SnackbarHost(it) { snackbarData ->
                                Popup {
                                    // In multi-pane layout a 64dp spacer under the snackbar raises
                                    // it by that height inside the popup.
                                    Column {
                                        AccountSnackBar(snackbarData)
                                        if (isMultiPane) {
                                            Spacer(modifier = Modifier.height(64.dp))
                                        }
                                    }
                                }
                            }
                        },
                        content = { _ ->
                            val accountStateValue = accountState

                            if (!isMultiPane) {
                                // Single pane: the chooser menu receives the whole UI state and
                                // every scroll state and decides what to show.
                                AccountScreenChooserMenu(
                                    isMultiPane = isMultiPane,
                                    isDemo = isDemo,
                                    settings = settings,
                                    uiState = accountStateValue,
                                    accountViewModel = accountViewModel,
                                    navigator = navigator,
                                    scaffoldState = scaffoldState,
                                    accountListScrollState = accountListScrollState,
                                    eventMenuScrollState = eventMenuScrollState,
                                    eventInfoScrollState = eventInfoScrollState,
                                    accountOpenedScrollState = accountOpenedScrollState
                                )
                            } else {
                                Row {
                                    // Picks the left pane by state type; for any other state
                                    // nothing is drawn here and the right column takes the full
                                    // width.
                                    when(accountStateValue){
                                        is EventLoadedData -> {
                                            EventOverviewScreenMenu(
                                                isMultiPane = isMultiPane,
                                                isDemo = isDemo,
                                                navigator = navigator,
                                                viewModel = accountViewModel,
                                                uiState = accountStateValue,
                                                eventMenuScrollState = eventMenuScrollState,
                                                scaffoldState = scaffoldState,
                                            )
                                        }
                                        is AccountManagement -> {
                                            // Gets the list scroll state hoisted above, so its
                                            // position persists while this pane is shown.
                                            AccountListScreen(
                                                isMultiPane = isMultiPane,
                                                accountViewModel = accountViewModel,
                                                accountUiState =accountStateValue,
                                                accountListScrollState = accountListScrollState
                                            )
                                        }
                                        else -> Unit
                                    }


                                    // weight(1f) gives this column all width the left pane leaves;
                                    // with no left pane that is the whole Row.
                                    Column(
                                        modifier = getStatusNavigationColorsModifier(statusBarDarkIcons = true, navigationColor = Color.White)
                                            .weight(1f)
                                            .background(MaterialTheme.customColorsPalette.pagerBackgroundColor),
                                    ) {
                                        // Gets the same UI state as the left pane, so both panes
                                        // show one state side by side.
                                        AccountScreenChooserMenu(
                                            isMultiPane = isMultiPane,
                                            isDemo = isDemo,
                                            settings = settings,
                                            uiState = accountStateValue,
                                            accountViewModel = accountViewModel,
                                            navigator = navigator,
                                            scaffoldState = scaffoldState,
                                            accountListScrollState = accountListScrollState,
                                            eventMenuScrollState = eventMenuScrollState,
                                            eventInfoScrollState = eventInfoScrollState,
                                            accountOpenedScrollState = accountOpenedScrollState
                                        )
                                    }
                                }
                            }
                        }
                    )
                }
            }
    }
}
