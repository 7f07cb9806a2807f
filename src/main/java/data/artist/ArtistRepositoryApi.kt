package data.artist

import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import data.artist.model.Artist
import di.ContentSource
import kotlinx.coroutines.flow.Flow
import ui.screens.accountoverview.YearDataUpdated

/**
 * An event's lineup and the version state that tells when its content changed.
 */
interface ArtistRepositoryApi {

    /**
     * Emits the new year data each time it changes remotely while collected.
     */
    fun listenForRemoteEventUpdates(accountId: String, yearData: YearData, contentSource: ContentSource): Flow<YearDataUpdated>

    suspend fun getRemoteCurrentVersionState(
        contentSource: ContentSource,
        accountId: String,
        eventId: String,
    ): ResultOf<CurrentVersionState>

    /**
     * The version state stored on this device; version 0 when none is stored yet.
     */
    suspend fun getCurrentVersionState(source: ContentSource, eventId: String): CurrentVersionState

    fun updateCurrentVersionState(currentVersionState: CurrentVersionState)

    /**
     * The event's artists stored on this device.
     */
    fun getArtistList(accountId: String, yearData: YearData): List<Artist>

    suspend fun updateDraftSchedule(
        account: Account,
        yearData: YearData,
        artistList: List<Artist>,
        newVersionStateToUpdate: CurrentVersionState,
    ): ResultOf<Unit>
}
