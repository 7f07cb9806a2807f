/*
 * The device copy of published events, read back as null when absent.
 */
package data.publishedevents

import data.publishedevents.models.PublishedEvent

interface PublishedEventLocalApi {
    fun getPublishedEvent(eventId: String): PublishedEvent?

    fun savePublishedEvent(publishedEvent: PublishedEvent)
}
