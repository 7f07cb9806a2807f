/*
 * Saves a new festival account built from the creation form and moves the screen to the result. On
 * failure it logs the error, posts a generic snackbar and stays on the add form with processing
 * cleared. On success it adds the new account to the known list, re-sorts it by name and opens the
 * account.
 */
package ui.screens.accountoverview

import data.account.ResultOf
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_generic_message

internal suspend fun AccountViewModel.addFestival(
    festivalData: FestivalCreationData,
    uiState: AccountUiState.AddNewAccount,
) {
    // The remote source adds the signed-in user to the account's owners.
    val account = festivalData.toAccount()
    val result = accountRepo.addNewAccount(
        newAccount = account,
        yearData = festivalData.toYearData(eventId = account.eventList.first().eventId),
    )
    when (result) {
        is ResultOf.Failure -> {
            logger.e("addFestival Error", result.exception)
            _errorMessageStateFlow.value =
                SnackbarMessage(Res.string.error_generic_message)
            // Copying uiState keeps the entered form data, so the user can retry; only the
            // processing flag is reset.
            _accountUiStateFlow.value = uiState.copy(
                processingState = ProcessingState.NotProcessing,
            )
        }

        is ResultOf.Success -> {
            // For example, ["Beta"] plus a new "Alpha" becomes ["Alpha", "Beta"].
            val accountList = uiState.accountList.toMutableList().apply {
                add(account)
            }.sortedBy { it.accountName }

            _accountUiStateFlow.value = AccountUiState.AccountOpened(
                loadedAccount = account,
                accountList = accountList,
                appMode = appMode,
                isMenuOpenedOnce = isMenuOpenedOnce,
            )
        }
    }
}
