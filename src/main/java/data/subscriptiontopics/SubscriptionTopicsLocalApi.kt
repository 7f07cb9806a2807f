package data.subscriptiontopics

import com.evdevio.database.SubscriptionTopicLocal

/**
 * The push topics this device follows, each with the event it belongs to.
 */
interface SubscriptionTopicsLocalApi {

    fun insert(topic: String, eventId: String)

    fun getTopics(): List<SubscriptionTopicLocal>

    fun delete(topic: String)
}
