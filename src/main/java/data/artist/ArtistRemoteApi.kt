/*
 * Remote access to an event's version state and lineup: one-off reads return ResultOf, the
 * listener streams each change, and updateArtists writes the artists together with the new version
 * state.
 */
package data.artist

import data.account.ResultOf
import data.artist.model.Artist
import di.ContentSource
import kotlinx.coroutines.flow.Flow

interface ArtistRemoteApi {

    suspend fun getCurrentVersionState(contentSource: ContentSource, accountId: String, eventId: String): ResultOf<CurrentVersionState>

    fun listenForCurrentVersionState(accountId: String, eventId: String): Flow<CurrentVersionState>

    suspend fun getArtistList(accountId: String, eventId: String): ResultOf<List<Artist>>

    suspend fun updateArtists(
        accountId: String,
        eventId: String,
        artistList: List<Artist>,
        currentVersionState: CurrentVersionState,
    ): ResultOf<Unit>
}
