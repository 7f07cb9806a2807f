package data.messaging

import com.evdevio.database.NotificationMessageQueries
import com.russhwolf.settings.Settings
import data.messaging.model.NotificationMessage
import data.messaging.model.toDomain
import di.MultiLogger

/**
 * Messages in the notificationMessageLocal table. [settings] is taken as the DI module passes it;
 * no message state lives in settings.
 */
class MessagingLocalSource(
    private val queries: NotificationMessageQueries,
    settings: Settings,
    private val logger: MultiLogger,
) : MessagingLocalApi {

    override fun saveMessage(message: NotificationMessage) {
        queries.insert(message.mapToLocal())
        logger.i("Stored message ${message.id} of event ${message.eventId}")
    }

    override fun getMessages(eventId: String): List<NotificationMessage> =
        queries.selectAllForEvent(eventId).executeAsList().map { it.toDomain() }
}
