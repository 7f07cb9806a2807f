/*
 * Sends a guest message by writing its Firestore form and turns the outcome into a ResultOf. Each
 * failure is logged. A FirebaseFirestoreException is wrapped as NetworkException, and any other
 * exception is returned as it was thrown.
 */
package data.messaging

import data.account.ResultOf
import data.messaging.model.NotificationMessage
import data.user.NetworkException
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.FirebaseFirestoreException
import di.MultiLogger

/**
 * Writes each message to Firestore's notificationMessages collection under its id, where delivery
 * to the event's topic picks it up.
 */
class MessagingRemoteSource(
    private val firestore: FirebaseFirestore,
    private val logger: MultiLogger,
) : MessagingRemoteApi {

    override suspend fun sendMessage(message: NotificationMessage): ResultOf<Unit> = try {
        firestore.collection("notificationMessages").document(message.id).set(message.mapToFirestore())
        logger.i("Message ${message.id} written for delivery")
        ResultOf.Success(Unit)
    } catch (e: Exception) {
        logger.e("Message ${message.id} not written", e)
        // Callers can tell an unreachable store from other failures by checking for
        // NetworkException, while the Firestore exception stays available as its cause.
        ResultOf.Failure(if (e is FirebaseFirestoreException) NetworkException("Firestore unreachable", e) else e)
    }
}
