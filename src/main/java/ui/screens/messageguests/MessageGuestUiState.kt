/*
 * Models each screen state for composing a guest notification, where only the editable and sending
 * states carry the draft message.
 */
package ui.screens.messageguests

import data.messaging.model.NotificationMessage

sealed class MessageGuestUiState {
    data class MessagingAllowed(
        val message: NotificationMessage,
    ) : MessageGuestUiState()

    data class SendingMessage(
        val message: NotificationMessage, // Keep the message content
    ) : MessageGuestUiState()

    data object NoPublishedEvent : MessageGuestUiState()
    data object NoEventData : MessageGuestUiState()
}
