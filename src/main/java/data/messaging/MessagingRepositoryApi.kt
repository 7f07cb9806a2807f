package data.messaging

import data.account.ResultOf
import data.account.model.YearData
import data.artist.CurrentVersionState
import data.messaging.model.NotificationMessage
import ui.screens.messageguests.EventLookupData

interface MessagingRepositoryApi {
    /**
     * Sends a message to the guests of the event; an invalid message fails with
     * IllegalArgumentException and nothing is sent.
     */
    suspend fun sendMessage(
        eventLookupData: EventLookupData,
        message: NotificationMessage,
        currentVersionState: CurrentVersionState,
        yearData: YearData,
    ): ResultOf<Unit>

    /**
     * The messages of the event kept on this device.
     */
    fun getMessages(eventId: String): List<NotificationMessage>
}
