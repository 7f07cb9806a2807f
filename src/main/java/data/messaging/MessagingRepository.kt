package data.messaging

import com.russhwolf.settings.Settings
import data.account.ResultOf
import data.account.model.YearData
import data.artist.CurrentVersionState
import data.messaging.model.NotificationMessage
import di.MultiLogger
import ui.screens.messageguests.EventLookupData

/**
 * Sends messages remotely and keeps the sent ones locally. [settings] is taken as the DI module
 * passes it; no message state lives in settings.
 */
class MessagingRepository(
    private val localSource: MessagingLocalApi,
    private val remoteSource: MessagingRemoteApi,
    private val logger: MultiLogger,
    settings: Settings,
) : MessagingRepositoryApi {

    override suspend fun sendMessage(
        eventLookupData: EventLookupData,
        message: NotificationMessage,
        currentVersionState: CurrentVersionState,
        yearData: YearData,
    ): ResultOf<Unit> {
        if (!message.isValidMessage()) {
            return ResultOf.Failure(IllegalArgumentException("Message ${message.id} is not valid"))
        }
        logger.i(
            "Sending message ${message.id} to the guests of ${eventLookupData.name} (event ${yearData.eventId}, " +
                    "live year data ${currentVersionState.yearDataVersion}, lineup ${currentVersionState.artistVersion})"
        )
        val result = remoteSource.sendMessage(message)
        // The message has gone out once the remote write succeeds, so a local failure is only logged.
        if (result is ResultOf.Success) {
            runCatching { localSource.saveMessage(message) }.onFailure { logger.e("Message ${message.id} not stored", it) }
        }
        return result
    }

    override fun getMessages(eventId: String): List<NotificationMessage> = localSource.getMessages(eventId)
}
