package data.messaging.model

import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

/**
 * A guest message as stored in Firestore; NotificationMessage.mapToFirestore builds it.
 */
@Serializable
data class NotificationMessageNetwork(
    val id: String,
    val name: String,
    val accountID: String,
    val tourID: String,
    val type: String,
    val topic: String,
    val subject: String,
    val message: String,
    val additionalInformation: String,
    val timeOfNotificationSend: Timestamp,
    val zoneId: String,
    val channelId: String,
)
