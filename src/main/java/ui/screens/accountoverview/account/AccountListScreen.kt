/*
 * Holds three account screens: a loading screen, a screen for a user with no accounts, and the
 * account list. Each of them sends the user's actions to AccountViewModel. LoadAccountListScreen
 * starts loadInitialUserAccounts, and the view model then moves the UI to one of the other states.
 * Both the empty screen and the list start account creation with addNewAccount and offer signOut.
 * The empty screen passes null as the account, while the list passes the loaded account. Every
 * list entry is drawn by MenuTextButton, and the open account differs from the others only by its
 * bold weight.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_add_button_text
import myapplication.shared.generated.resources.account_demo_dialog_message
import myapplication.shared.generated.resources.account_demo_dialog_title
import myapplication.shared.generated.resources.account_empty_message
import myapplication.shared.generated.resources.account_list_title
import myapplication.shared.generated.resources.account_loading_message
import myapplication.shared.generated.resources.sign_out_button_text
import org.jetbrains.compose.resources.stringResource
import ui.elements.OkDialog
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountManagement
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.theme.defaultMargin

/**
 * Shown while signed in and nothing is loaded yet: starts loading the user's accounts.
 */
@Composable
fun LoadAccountListScreen(accountViewModel: AccountViewModel) {
    // The effect is keyed on the view model, so the load starts once when this screen enters
    // composition. Recomposition does not restart it; only a different view-model instance does.
    LaunchedEffect(accountViewModel) { accountViewModel.loadInitialUserAccounts() }
    // Centres the spinner and its message in the whole screen, drawn on the pager background.
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.customColorsPalette.pagerBackgroundColor),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = MaterialTheme.customColorsPalette.toolbarBackground)
        SpacerHeight(defaultMargin)
        Text(stringResource(Res.string.account_loading_message), color = MaterialTheme.customColorsPalette.primaryTextColor)
    }
}

/**
 * The user has no account yet: offers to create the first one. In demo mode a dialog explains the
 * demo until it is dismissed once.
 */
@Composable
fun AccountEmptyScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.NoAccountFound,
    accountViewModel: AccountViewModel,
) {
    // Dismissing the dialog hands the current state to demoDialogSeen. While isShowDemoDialog
    // stays true, the dialog is drawn again on every recomposition.
    if (uiState.isShowDemoDialog) {
        OkDialog(
            title = Res.string.account_demo_dialog_title,
            message = Res.string.account_demo_dialog_message,
            onDismiss = { accountViewModel.demoDialogSeen(uiState) }
        )
    }
    SingleOrMultiPanLayout(isMultiPane = isMultiPane) {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            SpacerHeight(defaultMargin)
            Text(
                stringResource(Res.string.account_empty_message),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = headerFontSize,
                textAlign = TextAlign.Center,
            )
            SpacerHeight(defaultMargin)
            // Passes null because there is no loaded account to hand over, unlike the list's add
            // entry.
            Button(onClick = { accountViewModel.addNewAccount(uiState, null) }) {
                Text(stringResource(Res.string.account_add_button_text))
            }
            SpacerHeight(defaultMargin)
            // Signing out is offered here too, so a user with no account is not stuck on this
            // screen.
            TextButton(onClick = { accountViewModel.signOut() }) {
                Text(stringResource(Res.string.sign_out_button_text), color = MaterialTheme.customColorsPalette.secondaryTextColor)
            }
        }
    }
}

/**
 * The user's accounts; choosing one opens it. In the two-pane layout this is the left pane.
 */
@Composable
fun AccountListScreen(
    isMultiPane: Boolean,
    accountViewModel: AccountViewModel,
    accountUiState: AccountManagement,
    accountListScrollState: LazyListState,
) {
    val palette = MaterialTheme.customColorsPalette
    // In the two-pane layout the list keeps the fixed left-pane width. In one pane it spans the
    // whole width.
    Column(
        modifier = Modifier
            .then(if (isMultiPane) Modifier.width(leftMultiPaneSize) else Modifier.fillMaxWidth())
            .fillMaxHeight()
            .background(palette.pagerBackgroundColor)
    ) {
        TopAppBar(
            title = { Text(stringResource(Res.string.account_list_title), color = palette.toolbarIconColors) },
            backgroundColor = palette.toolbarBackground,
            elevation = 0.dp,
        )
        LazyColumn(state = accountListScrollState) {
            // Rows are keyed by accountId, so they keep their identity when the list changes. A
            // row is bold when its id matches the loaded account's id, and no row is bold when no
            // account is loaded.
            items(accountUiState.accountList, key = { it.accountId }) { account ->
                MenuTextButton(
                    text = account.accountName,
                    fontWeight = if (account.accountId == accountUiState.loadedAccount?.accountId) FontWeight.Bold else FontWeight.Normal,
                ) { accountViewModel.openAccount(accountUiState, account) }
            }
            // The add and sign-out entries are items of the same LazyColumn, after the accounts,
            // so they scroll with the list.
            item {
                MenuTextButton(stringResource(Res.string.account_add_button_text)) {
                    // Passes the loaded account, which may be null, together with the current
                    // state.
                    accountViewModel.addNewAccount(accountUiState, accountUiState.loadedAccount)
                }
            }
            item {
                MenuTextButton(stringResource(Res.string.sign_out_button_text)) { accountViewModel.signOut() }
            }
        }
    }
}

/**
 * A full-width entry of the account menus.
 */
@Composable
fun MenuTextButton(text: String, fontWeight: FontWeight = FontWeight.Normal, onClick: () -> Unit) {
    // The button and its text both fill the width, so the label lines up at the start of the row
    // instead of being centred in the button.
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.secondaryTextColor,
            fontSize = contentTextSize,
            fontWeight = fontWeight,
        )
    }
}
