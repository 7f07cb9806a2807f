/*
 * Sends the shown performance with isDeleted = false as the next draft version, the reverse of the
 * delete flow. It first looks up the stored artist so that its notifiable flag carries over
 * unchanged. On success it exits editing as a save that returns back.
 */
package ui.screens.draftSchedule.editing

import data.artist.model.Artist
import data.artist.model.Performance

import models.DisplayPerformance

import ui.screens.FestivalDay
import ui.screens.draftSchedule.EditorActionState
import ui.screens.draftSchedule.EditorViewUiState

internal suspend fun EditArtistSubViewModel.restoreArtistWork(
    festivalDay: FestivalDay,
    displayPerformance: DisplayPerformance,
    uiState: EditorViewUiState.Editing
) {
    val nextVersion = festivalDay.currentVersionState.artistVersion + 1
    // This suspend fetch loads the account's whole artist list for the year and takes the first
    // entry with a matching artistId. It runs before the processing callback is handed over, so no
    // Processing state shows while it is under way.
    val artistSnapshot = artistRepositoryApi.getArtistList(
        accountId = account.accountId,
        yearData = yearData
    ).firstOrNull { it.artistId == displayPerformance.artistId }
    // An artist not found in the list gives false here, while a delete always sends true.
    val isLatestChangeNotifiable: Boolean = artistSnapshot?.isLatestChangeNotifiable ?: false

    // Apart from the notifiable flag, this record matches the delete record field for field, with
    // isDeleted flipped.
    val artist = Artist(
        artistId = displayPerformance.artistId,
        eventId = yearData.eventId,
        year = yearData.year,
        artistVersion = nextVersion,
        artistName = displayPerformance.artistName,
        genreList = displayPerformance.genreList,
        description = displayPerformance.artistDescription,
        artistImageUrl = displayPerformance.artistImageUrl,
        imageWidth = displayPerformance.imageWidth,
        imageHeight = displayPerformance.imageHeight,
        socialList = displayPerformance.socialList,
        performances = listOf(
            Performance(
                performanceId = displayPerformance.performanceId,
                accountId = account.accountId,
                eventId = yearData.eventId,
                stageKey = displayPerformance.stageKey,
                startTime = displayPerformance.startTime,
                endTime = displayPerformance.endTime,
                isDeleted = false
            )
        ),
        isLatestChangeNotifiable = isLatestChangeNotifiable
    )
    logger.i("******* RESTORING $artist INTO VERSION $nextVersion")
    // Error and processing overwrite the editor with copies of the Editing state captured at
    // entry.
    updateDraftSchedule(
        currentVersionState = festivalDay.currentVersionState,
        account = account,
        yearData = yearData,
        artist = listOf(artist),
        onError = {
            updateUiState(uiState.copy(editorActionState = EditorActionState.Error("An error occurred")))
        },
        onProcessing = {
            updateUiState(uiState.copy(editorActionState = EditorActionState.Processing))
        },
        onSuccess = {
            exitEditing(ExitEditingType.Save(doesNotReturnBack = false))
        }
    )
}
