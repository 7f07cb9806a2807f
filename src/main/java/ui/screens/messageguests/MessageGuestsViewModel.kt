/*
 * Drives the guest messaging screen by holding the current draft in one state flow and a pending
 * snackbar in another. The edit methods each replace the draft with a copy of the passed message
 * that has one field changed. Sending first switches to SendingMessage and fetches the live
 * version state, then calls the messaging repository. On failure it restores the draft and shows
 * an error snackbar; on success it shows a success snackbar and a fresh blank draft.
 * setFirstMessageAndResetIfNewKey sets up the first draft and replaces it whenever the key
 * changes.
 */
package ui.screens.messageguests

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope

import common.TimeProvider

import data.account.ResultOf
import data.artist.ArtistRepositoryApi
import data.artist.CurrentVersionState
import data.messaging.MessagingRepositoryApi
import data.messaging.model.NotificationMessage
import data.messaging.model.NotificationMessageTypes

import di.ContentSource
import di.MultiLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.TimeZone

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.message_sent_successfully_snackbar_message
import myapplication.shared.generated.resources.message_sent_with_error_snackbar_message_code_1
import myapplication.shared.generated.resources.message_sent_with_error_snackbar_message_code_2

import org.jetbrains.compose.resources.StringResource

import ui.screens.accountoverview.AccountUiState

class MessageGuestsViewModel(
    private val messagingRepo: MessagingRepositoryApi,
    private val artistRepo: ArtistRepositoryApi,
    private val logger: MultiLogger,
) : ScreenModel {

    private val _showSnackBarMessage = MutableStateFlow<SnackBarMessage?>(null)
    val showSnackBarMessage: StateFlow<SnackBarMessage?> = _showSnackBarMessage

    /**
     * Stays at NoEventData until setFirstMessageAndResetIfNewKey or an edit method publishes a
     * MessagingAllowed draft.
     */
    private val _messagingEventUiStateFlow = MutableStateFlow<MessageGuestUiState>(MessageGuestUiState.NoEventData)
    val messagingEventUiStateFlow: StateFlow<MessageGuestUiState> = _messagingEventUiStateFlow
    /**
     * Holds the key from the last setFirstMessageAndResetIfNewKey call, so a different key on the
     * next call discards the current draft.
     */
    private var resetKey = ""

    /**
     * Builds a blank General draft for the event, stamped with the current UTC time and the
     * event's own zone; TimeZone.of throws if zoneId is not a valid zone id.
     */
    private fun getNewMessage(eventLookupData: EventLookupData) =
        NotificationMessage(
            name = eventLookupData.name,
            accountId = eventLookupData.accountId,
            eventId = eventLookupData.eventId,
            selectedMessageType = NotificationMessageTypes.General,
            timeSent = TimeProvider.getTime(TimeZone.UTC),
            zoneId = TimeZone.of(eventLookupData.zoneId),
        )

    fun sendMessage(
        uiState: MessageGuestUiState.MessagingAllowed,
        eventLookupData: EventLookupData,
        accountUiState: AccountUiState.MessageGuests,
    ) {
        // Runs on the IO dispatcher inside screenModelScope, so disposing the screen model cancels
        // a send in progress.
        screenModelScope.launch(Dispatchers.IO) {
            // Keeps the same message content in the sending state so the UI can still show it
            // while the requests run.
            _messagingEventUiStateFlow.value = MessageGuestUiState.SendingMessage(uiState.message)
            // The version state is fetched from the live source on every send instead of being
            // cached.
            when (val currentVersionState =
                artistRepo.getRemoteCurrentVersionState(ContentSource.Live, eventLookupData.accountId, eventLookupData.eventId)) {
                is ResultOf.Failure -> {
                    logger.e("sendMessage version state error", currentVersionState.exception)
                    // Error code 2 marks a failed version lookup, and the draft is restored so the
                    // user can retry.
                    showErrorAndReturnToMessage(Res.string.message_sent_with_error_snackbar_message_code_2, uiState)
                }

                is ResultOf.Success -> {
                    sendMessage(uiState, currentVersionState.result, eventLookupData, accountUiState)
                }
            }
        }
    }

    private suspend fun sendMessage(
        uiState: MessageGuestUiState.MessagingAllowed,
        currentVersionState: CurrentVersionState,
        eventLookupData: EventLookupData,
        accountUiState: AccountUiState.MessageGuests,
    ) {
        // Restamps timeSent at the moment of sending, because the draft's time was set when the
        // draft was created.
        val message = uiState.message.copy(timeSent = TimeProvider.getTime(TimeZone.UTC))
        val sendMessageResult = messagingRepo.sendMessage(eventLookupData, message, currentVersionState, accountUiState.yearData)
        when (sendMessageResult) {
            is ResultOf.Failure -> {
                logger.e("sendMessage Error", sendMessageResult.exception)
                // Error code 1 marks a failed send, as distinct from the version lookup failure.
                showErrorAndReturnToMessage(Res.string.message_sent_with_error_snackbar_message_code_1, uiState)
            }

            is ResultOf.Success -> {
                logger.i("Send Message Success")
                _showSnackBarMessage.value =
                    SnackBarMessage(Res.string.message_sent_successfully_snackbar_message)
                // After a successful send the edited draft is dropped and replaced by a new blank
                // General message.
                showNewMessage(eventLookupData)
            }
        }
    }


    private fun showNewMessage(eventLookupData: EventLookupData) {
        _messagingEventUiStateFlow.value =
            MessageGuestUiState.MessagingAllowed(getNewMessage(eventLookupData))
    }

    /**
     * Restores the state passed in to sendMessage rather than reading the flow, so edits made
     * during sending are overwritten.
     */
    private fun showErrorAndReturnToMessage(error: StringResource, uiState: MessageGuestUiState.MessagingAllowed) {
        _showSnackBarMessage.value = SnackBarMessage(error)
        _messagingEventUiStateFlow.value = uiState
    }

    /**
     * Each edit method copies the message argument, not the flow's current value, and always
     * publishes MessagingAllowed, even while in SendingMessage.
     */
    fun messageTypeChanged(message: NotificationMessage, messageType: NotificationMessageTypes) {
        _messagingEventUiStateFlow.value = MessageGuestUiState.MessagingAllowed(
            message = message.copy(
                selectedMessageType = messageType
            )
        )
    }

    fun subjectChanged(message: NotificationMessage, subject: String) {
        _messagingEventUiStateFlow.value = MessageGuestUiState.MessagingAllowed(
            message = message.copy(
                subject = subject
            )
        )
    }

    fun bodyChanged(message: NotificationMessage, body: String) {
        _messagingEventUiStateFlow.value =
            MessageGuestUiState.MessagingAllowed(
                message = message.copy(
                    body = body
                )
            )
    }

    fun additionalContentChanged(message: NotificationMessage, additionalContent: String) {
        _messagingEventUiStateFlow.value = MessageGuestUiState.MessagingAllowed(
            message = message.copy(
                additionalContent = additionalContent
            )
        )
    }

    /**
     * StateFlow ignores a value equal to its current one, so clearing to null lets an equal
     * message be shown again later.
     */
    fun clearSnackBar() {
        _showSnackBarMessage.value = null
    }

    /**
     * For example, the first call with key "a" from NoEventData creates a draft, a repeat call
     * with "a" keeps the edits, and a call with "b" replaces the draft; resetKey is updated on
     * every call.
     */
    fun setFirstMessageAndResetIfNewKey(key: String, eventLookupData: EventLookupData) {
        when (_messagingEventUiStateFlow.value) {
            is MessageGuestUiState.NoEventData -> {
                _messagingEventUiStateFlow.value = MessageGuestUiState.MessagingAllowed(getNewMessage(eventLookupData))

            }

            else -> {
                if (resetKey != key) {
                    _messagingEventUiStateFlow.value = MessageGuestUiState.MessagingAllowed(getNewMessage(eventLookupData))
                }
            }
        }
        resetKey = key
    }

    /**
     * Adds nothing beyond the default ScreenModel disposal.
     */
    override fun onDispose() {
        super.onDispose()
    }

}
