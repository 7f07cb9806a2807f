package ui.screens.accountoverview.event

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.messageguests.EventLookupData
import ui.screens.messageguests.MessageGuestsScreen
import ui.screens.messageguests.MessageGuestsViewModel

/**
 * Messages to the guests of the open event. The messaging view model is kept by the account screen;
 * each time the screen is opened anew (a new state key) it starts a fresh message.
 */
@Composable
fun EventMessageGuestsScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.MessageGuests,
    accountViewModel: AccountViewModel,
) {
    val messageViewModel = LocalNavigator.currentOrThrow.lastItem.getScreenModel<MessageGuestsViewModel>()
    val eventLookupData = remember(uiState.loadedAccount, uiState.eventReference) {
        EventLookupData(
            name = uiState.loadedAccount.accountName,
            accountId = uiState.loadedAccount.accountId,
            eventId = uiState.eventReference.eventId,
            zoneId = uiState.eventReference.timeZoneId.id,
        )
    }
    LaunchedEffect(uiState.key) {
        messageViewModel.setFirstMessageAndResetIfNewKey(uiState.key, eventLookupData)
    }
    MessageGuestsScreen(uiState, accountViewModel, messageViewModel, isMultiPane, eventLookupData)
}
