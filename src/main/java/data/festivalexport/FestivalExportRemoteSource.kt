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
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json

/**
 * The published (live) content of events, kept as JSON files in object storage under
 * jsonDataSource, where guests read it.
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
}
