package data.festivalexport

import common.checkObjectStoreStatus
import common.objectStoreCall
import data.account.ResultOf
import data.account.model.YearData
import data.artist.model.Artist
import di.MultiLogger
import di.objectStoreBaseUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json

/**
 * The published (live) content of events, kept as JSON files in object storage under
 * jsonDataSource, where guests read it; the organizer's publishing writes it.
 */
class FestivalExportRemoteSource(
    private val httpClient: HttpClient,
    private val logger: MultiLogger,
    private val jsonDataSource: String,
) {
    private val json = Json { ignoreUnknownKeys = true }

    private fun url(path: String) = "$objectStoreBaseUrl$jsonDataSource/$path"

    suspend fun getYearData(accountId: String, eventId: String): ResultOf<YearData> =
        objectStoreCall(logger, "Reading the live year data of $eventId") {
            json.decodeFromString(httpClient.get(url("$accountId/$eventId/yearData.json")).checkObjectStoreStatus().bodyAsText())
        }

    suspend fun getArtistList(accountId: String, eventId: String): ResultOf<List<Artist>> =
        objectStoreCall(logger, "Reading the live lineup of $eventId") {
            json.decodeFromString(httpClient.get(url("$accountId/$eventId/artists.json")).checkObjectStoreStatus().bodyAsText())
        }

    /**
     * Writes an event's year data and lineup in the layout above, under folder ("" for the live
     * content, "draft/" for the draft lineup of the website).
     */
    suspend fun putEvent(accountId: String, eventId: String, yearData: YearData, artists: List<Artist>, folder: String = ""): ResultOf<Unit> =
        objectStoreCall(logger, "Writing the content of $eventId") {
            httpClient.put(url("$accountId/$eventId/${folder}yearData.json")) { setBody(json.encodeToString(yearData)) }.checkObjectStoreStatus()
            httpClient.put(url("$accountId/$eventId/${folder}artists.json")) { setBody(json.encodeToString(artists)) }.checkObjectStoreStatus()
        }
}
