/*
 * Serializes each PublishedEvent whole with the default Json into one row keyed by its event id
 * and account id, and decodes that JSON again on read.
 */
package data.publishedevents

import com.evdevio.database.PublishedEventLocal
import com.evdevio.database.PublishedEventsQueries
import data.publishedevents.models.PublishedEvent
import di.MultiLogger
import kotlinx.serialization.json.Json

/**
 * Published events kept in the publishedEventLocal table as JSON.
 */
class PublishedEventLocalSource(
    private val queries: PublishedEventsQueries,
    private val logger: MultiLogger,
) : PublishedEventLocalApi {

    /**
     * A missing row gives null. A stored JSON carrying keys PublishedEvent doesn't declare makes
     * decoding throw, because the default Json rejects unknown keys.
     */
    override fun getPublishedEvent(eventId: String): PublishedEvent? =
        queries.select(eventId).executeAsOneOrNull()?.let { Json.decodeFromString<PublishedEvent>(it.publishedEvent) }

    override fun savePublishedEvent(publishedEvent: PublishedEvent) {
        queries.insert(PublishedEventLocal(publishedEvent.eventId, publishedEvent.accountId, Json.encodeToString(publishedEvent)))
        logger.i("Stored published event ${publishedEvent.eventId}")
    }
}
