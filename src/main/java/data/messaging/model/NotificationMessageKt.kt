@file:JvmName("NotificationMessageKt")

package data.messaging.model

import com.evdevio.database.NotificationMessageLocal

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone

fun NotificationMessageLocal.toDomain(): NotificationMessage {
    // Reverses mapToLocal. LocalDateTime.parse and TimeZone.of throw on stored text that is not a
    // valid date-time or zone id.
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
