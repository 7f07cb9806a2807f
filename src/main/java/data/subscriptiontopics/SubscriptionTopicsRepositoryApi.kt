package data.subscriptiontopics

/**
 * The push topics of the events a guest gets messages for.
 */
interface SubscriptionTopicsRepositoryApi {

    /**
     * Subscribes to the event's topic of each message type, the topic a message of that type is
     * sent on (the type's topic followed by the event id).
     */
    suspend fun subscribeToEvent(eventId: String)

    suspend fun unsubscribeFromEvent(eventId: String)

    suspend fun getSubscribedTopics(): List<String>

    fun isSubscribed(eventId: String): Boolean
}
