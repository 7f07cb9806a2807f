/*
 * Reads and writes each published event as a single JSON file over Ktor HTTP. Each call runs
 * inside objectStoreCall, which gets a log label and turns the block's value into the ResultOf.
 * checkObjectStoreStatus is applied to each response before it is used.
 */
package data.publishedevents

import common.checkObjectStoreStatus
import common.objectStoreCall
import data.account.ResultOf
import data.publishedevents.models.PublishedEvent
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.firestore.FirebaseFirestore
import di.MultiLogger
import di.objectStoreBaseUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

/**
 * Published events as JSON files in object storage, one per event under [publishedEventsJsonStorage].
 */
class PublishedEventRemoteSource(
    private val httpClient: HttpClient,
    private val firestore: FirebaseFirestore,
    private val logger: MultiLogger,
    private val auth: FirebaseAuth,
    private val publishedEventsJsonStorage: String,
) : PublishedEventRemoteApi {
    /**
     * With ignoreUnknownKeys, a stored file with fields this PublishedEvent lacks still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Example: a folder of publishedEvents and event id e1 give objectStoreBaseUrl followed by
     * publishedEvents/e1.json. No separator is inserted between the base URL and the folder.
     */
    private fun url(eventId: String) = "$objectStoreBaseUrl$publishedEventsJsonStorage/$eventId.json"

    override suspend fun getPublishedEvent(eventId: String): ResultOf<PublishedEvent> =
        objectStoreCall(logger, "Reading published event $eventId") {
            json.decodeFromString<PublishedEvent>(httpClient.get(url(eventId)).checkObjectStoreStatus().bodyAsText())
        }

    override suspend fun savePublishedEvent(publishedEvent: PublishedEvent): ResultOf<Unit> =
        objectStoreCall(logger, "Writing published event ${publishedEvent.eventId}") {
            httpClient.put(url(publishedEvent.eventId)) {
                contentType(ContentType.Application.Json)
                // The body uses the same Json that getPublishedEvent decodes with, so a written
                // event reads back through the same format.
                setBody(json.encodeToString(publishedEvent))
            }.checkObjectStoreStatus()
            logger.i("Published event ${publishedEvent.eventId}")
        }
}
