/*
 * Shows the form for a new festival account and its first event inside the saveable scaffold,
 * reading from the AddNewAccount state. Each edit goes to updateNewAccountData, and saving hands
 * the current form data to addFestival.
 */
package ui.screens.accountoverview.account

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.backhandler.BackHandler
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_add_title
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.event.EventDataForm
import ui.screens.accountoverview.event.isValidForm

/**
 * A new festival account with its first event.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AddFestivalScreenContent(
    isMultiPane: Boolean,
    uiState: AccountUiState.AddNewAccount,
    accountViewModel: AccountViewModel,
) {
    // System back is taken here only in the single-pane layout. There it returns to the loaded
    // account, just like the close button.
    BackHandler(!isMultiPane) { accountViewModel.returnToLoadedAccount(uiState) }
    val data = uiState.updatedEventData
    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(Res.string.account_add_title),
        processingState = uiState.processingState,
        saveDataValidityCheck = { data.isValidForm(isFestival = true) },
        isClosable = true,
        onSaveClicked = { accountViewModel.addFestival(uiState, data) },
        onCloseClicked = { accountViewModel.returnToLoadedAccount(uiState) },
    ) {
        SingleOrMultiPanLayout(isMultiPane) {
            // A new account has no draft lineup yet, so no stage is in use and every stage can be
            // removed.
            EventDataForm(data, isFestival = true, stagesInUse = emptySet()) { accountViewModel.updateNewAccountData(uiState, it) }
        }
    }
}
