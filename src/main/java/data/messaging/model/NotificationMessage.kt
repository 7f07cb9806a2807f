package data.messaging.model

import com.evdevio.database.NotificationMessageLocal

import common.randomUUID

import data.LocalMapper
import data.account.model.FirestoreMapper

import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.fromMilliseconds

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

/**
 * Each instance built without an id gets a fresh random UUID prefixed with "NID-", while copy()
 * keeps the existing id.
 */
data class NotificationMessage(
    val id: String = "NID-${randomUUID()}",
    val name: String,
    val accountId: String,
    val eventId: String,
    val selectedMessageType: NotificationMessageTypes,
    val subject: String = "",
    val body: String = "",
    val additionalContent: String = "",
    val timeSent: LocalDateTime,
    val zoneId: TimeZone,
) : FirestoreMapper<NotificationMessageNetwork>, LocalMapper<NotificationMessageLocal> {

    // Subject and body must be non-blank and fit together in 160 characters; additional content is capped at 5000.
    fun isValidMessage(): Boolean = subject.length + body.length <= 160 &&
            subject.isNotBlank() &&
            body.isNotBlank() &&
            additionalContent.length <= 5000

    /**
     * The send time is read as a UTC wall clock, not in zoneId, before becoming epoch
     * milliseconds, and the zone travels separately as its id. The topic appends eventId directly
     * to the type's topic, so one message type yields a distinct topic per event.
     */
    override fun mapToFirestore(vararg param: String): NotificationMessageNetwork {
        return NotificationMessageNetwork(
            id = id,
            name = name,
            accountID = accountId,
            tourID = eventId,
            type = selectedMessageType.topicType.topic,
            topic = selectedMessageType.topicType.topic + eventId,
            subject = subject,
            message = body,
            additionalInformation = additionalContent,
            timeOfNotificationSend = Timestamp.fromMilliseconds(timeSent.toInstant(TimeZone.UTC).toEpochMilliseconds()),
            zoneId = zoneId.id,
            channelId = selectedMessageType.topicType.channelId
        )
    }

    override fun mapToLocal(vararg param: String): NotificationMessageLocal {
        return NotificationMessageLocal(
            id = id,
            name = name,
            accountId = accountId,
            eventId = eventId,
            selectedMessageType = selectedMessageType.topicType.topic,
            subject = subject,
            body = body,
            additionalContent = additionalContent,
            timeSent = timeSent.toString(),
            zoneId = zoneId.id
        )
    }

}

/**
 * Reverses mapToLocal. TimeZone.of and LocalDateTime.parse throw if the stored zone id or time
 * text is malformed.
 */
fun NotificationMessageLocal.toDomain(): NotificationMessage {
    return NotificationMessage(
        id = id,
        name = name,
        accountId = accountId,
        eventId = eventId,
        selectedMessageType = NotificationMessageTypes.from(selectedMessageType),
        subject = subject,
        body = body,
        additionalContent = additionalContent,
        timeSent = LocalDateTime.parse(timeSent),
        zoneId = TimeZone.of(zoneId)
    )
}
