/*
 * Handles each result delivered by a listener for year-data changes. A failure is only logged. A
 * success is ignored while isProcessingYearData equals 1, which the code treats as this client's
 * own write in progress. Otherwise the draft year data is reloaded with the reported version
 * state, and its version is compared with the yearDataVersion the listener reported. A mismatch
 * shows a snackbar and returns to the account list, while a match only logs.
 */
package ui.screens.accountoverview

import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import data.artist.CurrentVersionState
import di.ContentSource
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_data_changed_elsewhere_message

internal suspend fun AccountViewModel.listenForYearDataUpdatesResult(
    result: ResultOf<CurrentVersionState>,
    accountId: String,
    yearData: YearData,
    accountList: List<Account>,
) {
    when (result) {
        is ResultOf.Failure -> {
            logger.e("Error listening For Updates", result.exception)
        }

        is ResultOf.Success -> {
            when {
                // Only the exact value 1 suppresses the reload; any other value, including 0 or 2,
                // falls through.
                isProcessingYearData.value == 1 -> {
                    logger.i("Year Data change from self, ignoring update.")
                }

                else -> {
                    // The original listener result is passed on so its yearDataVersion can be
                    // compared against what the repository returns.
                    handleUpdatedYearData(
                        updatedYearData = accountRepo.getYearData(
                            contentSource = ContentSource.Draft,
                            accountId = accountId,
                            eventId = yearData.eventId,
                            currentVersionState = result.result,
                        ),
                        result = result,
                        accountList = accountList,
                    )
                }
            }
        }
    }
}

private suspend fun AccountViewModel.handleUpdatedYearData(
    updatedYearData: ResultOf<YearData>,
    result: ResultOf<CurrentVersionState>,
    accountList: List<Account>,
) {
    when (updatedYearData) {
        is ResultOf.Failure -> {
            // A reload failure is only logged, and the current screen stays as it is.
            logger.e("Year Data Listener Error", updatedYearData.exception)
        }

        is ResultOf.Success -> {
            // The cast holds for the one caller in this file, which passes a Success result.
            // Example: the repository returns version 5 while the listener reported 6, so they
            // differ and the user is sent back to the list.
            when (updatedYearData.result.version != (result as ResultOf.Success).result.yearDataVersion) {
                true -> {
                    println("QQQ Different Version")
                    _errorMessageStateFlow.value = SnackbarMessage(
                        Res.string.event_data_changed_elsewhere_message,
                    )
                    // The user leaves the open event and lands on the account list built from the
                    // accountList passed in.
                    showAccountList(accountList)
                }

                else -> logger.i("Year Data same version, nothing to update.")
            }
        }
    }
}
