/*
 * Subscribes the device to an event's push topics through SubscriptionTopicHelper and records each
 * topic locally with its event. It also sets a per-event settings flag that isSubscribed reads.
 * Unsubscribing works from those local records in reverse.
 */
package data.subscriptiontopics

import com.russhwolf.settings.Settings
import data.messaging.model.NotificationMessageTypes
import di.MultiLogger
import di.SubscriptionTopicHelper

class SubscriptionTopicsRepository(
    private val localSource: SubscriptionTopicsLocalApi,
    private val fcmHelper: SubscriptionTopicHelper,
    private val logger: MultiLogger,
    private val settings: Settings,
) : SubscriptionTopicsRepositoryApi {

    override suspend fun subscribeToEvent(eventId: String) {
        // Example: for event e1 the topics are generale1, marketinge1 and emergencye1, with no
        // separator.
        listOf(NotificationMessageTypes.General, NotificationMessageTypes.Marketing, NotificationMessageTypes.Emergency)
            .map { it.topicType.topic + eventId }
            .forEach { topic ->
                fcmHelper.subscribe(topic)
                localSource.insert(topic, eventId)
            }
        settings.putBoolean(subscribedKey(eventId), true)
        logger.i("Subscribed to the topics of event $eventId")
    }

    override suspend fun unsubscribeFromEvent(eventId: String) {
        // Topics come from the stored rows rather than being rebuilt, so only those recorded for
        // this event are removed.
        localSource.getTopics().filter { it.eventId == eventId }.forEach {
            fcmHelper.unsubscribe(it.topic)
            localSource.delete(it.topic)
        }
        settings.remove(subscribedKey(eventId))
        logger.i("Unsubscribed from the topics of event $eventId")
    }

    override suspend fun getSubscribedTopics(): List<String> = localSource.getTopics().map { it.topic }

    /**
     * The settings flag answers this rather than the stored topics, and it is false when never
     * set.
     */
    override fun isSubscribed(eventId: String): Boolean = settings.getBoolean(subscribedKey(eventId), false)

    private fun subscribedKey(eventId: String) = "isSubscribedToEvent$eventId"
}
