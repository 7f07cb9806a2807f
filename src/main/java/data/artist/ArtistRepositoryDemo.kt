/*
 * Works only on the demo database. Lineups and version states are read and saved locally, the
 * remote version state is just the stored one, and remote updates are year data changes seen in
 * the local table. Saving a schedule always returns Success.
 */
package data.artist

import common.TimeProvider
import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import data.artist.model.Artist
import di.ContentSource
import di.MultiLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.datetime.TimeZone
import ui.screens.accountoverview.YearDataUpdated

/**
 * Demo mode: the lineup and version states live in the demo database only, and "remote" changes
 * are the changes to the demo database.
 */
class ArtistRepositoryDemo(
    private val localSource: ArtistLocalApi,
    private val logger: MultiLogger,
    private val timeProvider: TimeProvider,
) : ArtistRepositoryApi {

    /**
     * Emits every stored year data whose version differs from the one shown. With version 3 shown,
     * stored version 3 emits nothing and stored version 4 emits. A later emission of version 4 is
     * not filtered out.
     */
    override fun listenForRemoteEventUpdates(
        accountId: String,
        yearData: YearData,
        contentSource: ContentSource
    ): Flow<YearDataUpdated> = localSource.listenForYearData(yearData.eventId)
        .filter { it.version != yearData.version }
        .map { YearDataUpdated(it) }

    /**
     * Always a Success built from the local state, with version 0 when none is stored.
     */
    override suspend fun getRemoteCurrentVersionState(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
    ): ResultOf<CurrentVersionState> = ResultOf.Success(getCurrentVersionState(contentSource, eventId))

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
        logger.i("Demo schedule version ${newVersionStateToUpdate.currentArtistVersion} at ${timeProvider.getTime(TimeZone.UTC)}")
        // Artists are saved before the version state, the same order the remote repository uses.
        localSource.saveArtists(artistList)
        localSource.saveCurrentVersionState(newVersionStateToUpdate)
        return ResultOf.Success(Unit)
    }
}
