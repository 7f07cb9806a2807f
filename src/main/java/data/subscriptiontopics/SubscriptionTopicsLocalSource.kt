/*
 * Keeps the push topics the device follows, one row per topic with its event id, through
 * SubscriptionTopicQueries, and logs each insert and delete.
 */
package data.subscriptiontopics

import com.evdevio.database.SubscriptionTopicLocal
import com.evdevio.database.SubscriptionTopicQueries
import di.MultiLogger

class SubscriptionTopicsLocalSource(
    private val subscriptionTopicQueries: SubscriptionTopicQueries,
    private val logger: MultiLogger,
) : SubscriptionTopicsLocalApi {

    override fun insert(topic: String, eventId: String) {
        subscriptionTopicQueries.insert(SubscriptionTopicLocal(topic, eventId))
        logger.i("Stored topic $topic of event $eventId")
    }

    override fun getTopics(): List<SubscriptionTopicLocal> = subscriptionTopicQueries.selectAll().executeAsList()

    override fun delete(topic: String) {
        // Rows are deleted by topic alone. SubscriptionTopicsRepository puts the event id in each
        // topic it builds.
        subscriptionTopicQueries.delete(topic)
        logger.i("Deleted topic $topic")
    }
}
