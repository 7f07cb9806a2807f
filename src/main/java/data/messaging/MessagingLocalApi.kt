/*
 * Device storage of notification messages, read back per event.
 */
package data.messaging

import data.messaging.model.NotificationMessage

interface MessagingLocalApi {
    fun saveMessage(message: NotificationMessage)

    fun getMessages(eventId: String): List<NotificationMessage>
}
