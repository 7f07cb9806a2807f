package data.publishedevents

import data.account.ResultOf
import data.publishedevents.models.PublishedEvent

interface PublishedEventRepositoryApi {
    /**
     * The published event that a link opens.
     */
    suspend fun getPublishedEvent(eventId: String): ResultOf<PublishedEvent>

    /**
     * Makes the event readable by guests (the publishing step).
     */
    suspend fun savePublishedEvent(publishedEvent: PublishedEvent): ResultOf<Unit>
}
