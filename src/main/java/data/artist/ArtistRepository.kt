/*
 * Coordinates the remote source, the device store and the account API. Each remote version state
 * is compared with the stored one. A changed lineup version triggers a lineup fetch and a local
 * save. The state is then stored, and only a year data version that differs from the shown one
 * yields a YearDataUpdated. Saving a draft schedule writes remotely first and copies to the device
 * only after that succeeds.
 */
package data.artist

import data.account.AccountRemoteApi
import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import data.artist.model.Artist
import di.ContentSource
import di.MultiLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import ui.screens.accountoverview.YearDataUpdated

/**
 * The lineup of an event: written to the remote store and kept on this device. While an event is
 * open, its remote version state is followed so that changes made elsewhere come in.
 */
class ArtistRepository(
    private val localSource: ArtistLocalApi,
    private val remoteSource: ArtistRemoteApi,
    private val accountRemoteApi: AccountRemoteApi,
    private val logger: MultiLogger,
) : ArtistRepositoryApi {

    /**
     * A newer lineup version is stored locally; a year data version other than the one shown is
     * fetched and emitted.
     */
    override fun listenForRemoteEventUpdates(
        accountId: String,
        yearData: YearData,
        contentSource: ContentSource
    ): Flow<YearDataUpdated> = remoteSource.listenForCurrentVersionState(accountId, yearData.eventId)
        .distinctUntilChanged()
        .mapNotNull { versionState ->
            if (versionState.artistVersion != localSource.getCurrentVersionState(yearData.eventId)?.artistVersion) {
                val artists = remoteSource.getArtistList(accountId, yearData.eventId)
                // Only a successful fetch is saved; otherwise the stored lineup stays as it was.
                if (artists is ResultOf.Success) localSource.saveArtists(artists.result)
            }
            // Stored after the lineup step, so the next emission compares against this version.
            localSource.saveCurrentVersionState(versionState)
            // Compares with the yearData passed in, not the last one emitted. For example, with
            // version 4 shown and remote version 5, an update is emitted each time the state
            // changes while yearDataVersion stays 5.
            if (versionState.yearDataVersion == yearData.version) return@mapNotNull null
            // A failed read is logged and emits nothing, because mapNotNull drops the null.
            when (val updated = accountRemoteApi.getYearDataFirebase(contentSource, accountId, yearData.eventId)) {
                is ResultOf.Success -> YearDataUpdated(updated.result)
                is ResultOf.Failure -> {
                    logger.e("Year data update could not be read", updated.exception)
                    null
                }
            }
        }

    override suspend fun getRemoteCurrentVersionState(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
    ): ResultOf<CurrentVersionState> = remoteSource.getCurrentVersionState(contentSource, accountId, eventId)

    /**
     * Reads the stored state for the instance's content source; the source argument is not used.
     */
    override suspend fun getCurrentVersionState(source: ContentSource, eventId: String): CurrentVersionState =
        localSource.getCurrentVersionState(eventId) ?: CurrentVersionState(eventId, 0, 0, "0")

    override fun updateCurrentVersionState(currentVersionState: CurrentVersionState) =
        localSource.saveCurrentVersionState(currentVersionState)

    override fun getArtistList(accountId: String, yearData: YearData): List<Artist> =
        localSource.getArtistList(yearData.eventId)

    override suspend fun updateDraftSchedule(
        account: Account,
        yearData: YearData,
        artistList: List<Artist>,
        newVersionStateToUpdate: CurrentVersionState,
    ): ResultOf<Unit> {
        // The device copy is updated only after the remote write succeeds; a failure is returned
        // unchanged.
        val result = remoteSource.updateArtists(account.accountId, yearData.eventId, artistList, newVersionStateToUpdate)
        if (result is ResultOf.Success) {
            localSource.saveArtists(artistList)
            localSource.saveCurrentVersionState(newVersionStateToUpdate)
        }
        return result
    }
}
