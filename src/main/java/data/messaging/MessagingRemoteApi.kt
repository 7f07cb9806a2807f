package data.messaging

import data.account.ResultOf
import data.messaging.model.NotificationMessage

interface MessagingRemoteApi {
    /**
     * Hands the message over for delivery to the guests' devices.
     */
    suspend fun sendMessage(message: NotificationMessage): ResultOf<Unit>
}
