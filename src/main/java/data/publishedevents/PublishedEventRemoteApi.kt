/*
 * Remote read and write of one published event, each outcome returned as a ResultOf.
 */
package data.publishedevents

import data.account.ResultOf
import data.publishedevents.models.PublishedEvent

interface PublishedEventRemoteApi {
    suspend fun getPublishedEvent(eventId: String): ResultOf<PublishedEvent>

    suspend fun savePublishedEvent(publishedEvent: PublishedEvent): ResultOf<Unit>
}
