/*
 * Renders the opened account's drawer as a scrollable column. Every entry goes through choose,
 * which launches the drawer close and then calls the matching AccountViewModel action, passing the
 * current uiState where the action takes it. Closing runs in a coroutine, so the action itself
 * does not wait for the drawer animation.
 */
package ui.screens.accountoverview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_add_button_text
import myapplication.shared.generated.resources.account_list_title
import myapplication.shared.generated.resources.sign_out_button_text
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.account.MenuTextButton
import ui.screens.accountoverview.account.headerFontSize
import ui.theme.defaultMargin

/**
 * The opened account's menu: the user's accounts, a new account, the account list and sign-out.
 */
@Composable
fun AccountDrawer(
    uiState: AccountUiState.AccountOpened,
    accountViewModel: AccountViewModel,
    scaffoldState: ScaffoldState,
) {
    // A scope tied to this composable; it is needed because drawerState.close() suspends.
    val scope = rememberCoroutineScope()
    val palette = MaterialTheme.customColorsPalette
    // Each choice closes the drawer before the state changes.
    val choose: (() -> Unit) -> Unit = { action ->
        scope.launch { scaffoldState.drawerState.close() }
        action()
    }
    // Vertical scroll keeps the lower entries, sign-out included, reachable when there are many
    // accounts.
    Column(modifier = Modifier.fillMaxSize().background(palette.pagerBackgroundColor).verticalScroll(rememberScrollState())) {
        SpacerHeight(defaultMargin)
        // The title doubles as a button back to the account list.
        TextButton(onClick = { choose { accountViewModel.returnToAccountList(uiState) } }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(Res.string.account_list_title), color = palette.primaryTextColor, fontSize = headerFontSize)
        }
        // Marks the loaded account in bold by matching accountId against loadedAccount.accountId.
        uiState.accountList.forEach { account ->
            MenuTextButton(
                text = account.accountName,
                fontWeight = if (account.accountId == uiState.loadedAccount.accountId) FontWeight.Bold else FontWeight.Normal,
            ) { choose { accountViewModel.openAccount(uiState, account) } }
        }
        MenuTextButton(stringResource(Res.string.account_add_button_text)) {
            // The new account is created from the loaded account.
            choose { accountViewModel.addNewAccount(uiState, uiState.loadedAccount) }
        }
        Divider()
        // The divider sets sign-out apart from the account entries; sign-out is the only action
        // that takes no uiState.
        MenuTextButton(stringResource(Res.string.sign_out_button_text)) { choose { accountViewModel.signOut() } }
    }
}
