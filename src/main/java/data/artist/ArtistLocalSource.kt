/*
 * Maps the lineup, version state and year data between domain models and the generated database
 * rows. List fields such as socials and performances are stored as JSON text and booleans as 1L or
 * 0L, and reading reverses both. Version state reads and writes go through the content source's
 * name. listenForYearData re-queries each time the table changes.
 */
package data.artist

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneNotNull
import com.evdevio.database.ArtistLocal
import com.evdevio.database.ArtistQueries
import com.evdevio.database.CurrentVersionStateLocal
import com.evdevio.database.CurrentVersionStateQueries
import com.evdevio.database.YearDataQueries
import data.account.model.YearData
import data.account.model.mapToDomain
import data.artist.model.Artist
import di.ContentSource
import di.MultiLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * Artists and year data live in the database of the content source; version states of every
 * source share one table, keyed by event and source.
 */
class ArtistLocalSource(
    private val artistQueries: ArtistQueries,
    private val yearDataQueries: YearDataQueries,
    private val currentVersionStateQueries: CurrentVersionStateQueries,
    private val logger: MultiLogger,
    private val contentSource: ContentSource,
) : ArtistLocalApi {

    /**
     * toArtist decodes the JSON columns, so a malformed row throws here instead of being skipped.
     */
    override fun getArtistList(eventId: String): List<Artist> =
        artistQueries.selectAllForEvent(eventId).executeAsList().map { it.toArtist() }

    override fun saveArtists(artistList: List<Artist>) {
        logger.i("Saving ${artistList.size} artists to ${contentSource.named}")
        // The transaction makes the whole list land together, or none of it if an insert throws.
        artistQueries.transaction {
            artistList.forEach { artist ->
                artistQueries.insert(
                    ArtistLocal(
                        artistId = artist.artistId,
                        eventId = artist.eventId,
                        year = artist.year.toLong(),
                        artistVersion = artist.artistVersion.toLong(),
                        artistName = artist.artistName,
                        genreList = artist.genreList,
                        socialList = Json.encodeToString(artist.socialList),
                        description = artist.description,
                        artistImageUrl = artist.artistImageUrl,
                        imageWidth = artist.imageWidth.toLong(),
                        imageHeight = artist.imageHeight.toLong(),
                        performances = Json.encodeToString(artist.performances),
                        isLatestChangeNotifiable = if (artist.isLatestChangeNotifiable) 1L else 0L
                    )
                )
            }
        }
    }

    /**
     * Returns null when no row matches this event and source; the repositories turn that into
     * version 0.
     */
    override fun getCurrentVersionState(eventId: String): CurrentVersionState? =
        currentVersionStateQueries.select(eventId, contentSource.named).executeAsOneOrNull()?.let {
            // artistVersion is stored as Long and narrowed to Int here; yearDataVersion and
            // currentArtistVersion pass through unchanged.
            CurrentVersionState(it.eventId, it.yearDataVersion, it.artistVersion.toInt(), it.currentArtistVersion)
        }

    override fun saveCurrentVersionState(currentVersionState: CurrentVersionState) {
        // The row carries the content source name, so each source keeps its own state for the same
        // event.
        currentVersionStateQueries.insert(
            CurrentVersionStateLocal(
                eventId = currentVersionState.eventId,
                contentSource = contentSource.named,
                yearDataVersion = currentVersionState.yearDataVersion,
                artistVersion = currentVersionState.artistVersion.toLong(),
                currentArtistVersion = currentVersionState.currentArtistVersion
            )
        )
    }

    /**
     * asFlow re-runs the select whenever the year data table changes. mapToOneNotNull drops empty
     * results, so nothing is emitted until the event's row exists. mapToDomain throws on bad JSON
     * or an unknown zone id.
     */
    override fun listenForYearData(eventId: String): Flow<YearData> =
        yearDataQueries.select(eventId).asFlow().mapToOneNotNull(Dispatchers.IO).map { it.mapToDomain() }

    private fun ArtistLocal.toArtist() = Artist(
        artistId = artistId,
        eventId = eventId,
        year = year.toInt(),
        artistVersion = artistVersion.toInt(),
        artistName = artistName,
        genreList = genreList,
        socialList = Json.decodeFromString(socialList),
        description = description,
        artistImageUrl = artistImageUrl,
        imageWidth = imageWidth.toInt(),
        imageHeight = imageHeight.toInt(),
        performances = Json.decodeFromString(performances),
        isLatestChangeNotifiable = isLatestChangeNotifiable == 1L
    )
}
