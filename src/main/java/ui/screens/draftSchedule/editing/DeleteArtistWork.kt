/*
 * Builds a one-performance Artist record that marks the shown performance deleted, and hands it to
 * updateDraftSchedule as the day's current artist version plus one. The three callbacks map the
 * outcome onto the editor: processing and error update the Editing state passed in, and success
 * leaves editing.
 */
package ui.screens.draftSchedule.editing

import data.artist.model.Artist
import data.artist.model.Performance

import models.DisplayPerformance

import ui.screens.FestivalDay
import ui.screens.draftSchedule.EditorActionState
import ui.screens.draftSchedule.EditorViewUiState

/**
 * Sends the Artist with this performance flagged isDeleted (updateDraftSchedule keeps its other
 * performances) as the next draft version.
 * Success leaves editing with the Delete exit type.
 */
internal suspend fun EditArtistSubViewModel.deleteArtistWork(
    festivalDay: FestivalDay,
    displayPerformance: DisplayPerformance,
    uiState: EditorViewUiState.Editing
) {
    // The new version is one above the day's current artistVersion, so an artistVersion of 7 sends
    // version 8.
    val nextVersion = festivalDay.currentVersionState.artistVersion + 1
    // Every artist field is copied from the displayed performance. Only isDeleted = true and an
    // always-true isLatestChangeNotifiable are set here, where a restore reads the latter from
    // storage instead.
    val artist = Artist(
        artistId = displayPerformance.artistId,
        eventId = yearData.eventId,
        year = yearData.year,
        artistVersion = nextVersion,
        artistName = displayPerformance.artistName,
        genreList = displayPerformance.genreList,
        socialList = displayPerformance.socialList,
        description = displayPerformance.artistDescription,
        artistImageUrl = displayPerformance.artistImageUrl,
        imageWidth = displayPerformance.imageWidth,
        imageHeight = displayPerformance.imageHeight,
        performances = listOf(
            Performance(
                performanceId = displayPerformance.performanceId,
                accountId = account.accountId,
                eventId = yearData.eventId,
                stageKey = displayPerformance.stageKey,
                startTime = displayPerformance.startTime,
                endTime = displayPerformance.endTime,
                isDeleted = true
            )
        ),
        isLatestChangeNotifiable = true
    )
    logger.i("******* DELETING $artist IN VERSION $nextVersion")
    // Error and processing are built from the uiState captured when this was called, so any editor
    // changes made since then are overwritten by those states.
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
            exitEditing(ExitEditingType.Delete)
        }
    )
}
