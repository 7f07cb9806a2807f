/*
 * Device storage for an event's lineup and version state, plus a flow of its stored year data; the
 * version state is null when nothing is stored yet.
 */
package data.artist

import data.account.model.YearData
import data.artist.model.Artist
import kotlinx.coroutines.flow.Flow

interface ArtistLocalApi {

    fun getArtistList(eventId: String): List<Artist>

    fun saveArtists(artistList: List<Artist>)

    fun getCurrentVersionState(eventId: String): CurrentVersionState?

    fun saveCurrentVersionState(currentVersionState: CurrentVersionState)

    fun listenForYearData(eventId: String): Flow<YearData>
}
