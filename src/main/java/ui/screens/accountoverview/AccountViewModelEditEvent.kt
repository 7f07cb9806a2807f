/*
 * Opens the edit form for an existing event and publishes it as EditEvent state. The form is
 * filled from the account, the event reference and its year data. The draft artists for that year
 * are then loaded. Their non-deleted performances give the earliest start, a closing time and the
 * set of stages that hold artists. The function does not suspend, so getArtistList runs inline on
 * the caller.
 */
package ui.screens.accountoverview

import data.account.model.Account
import data.account.model.EventReference
import data.account.model.YearData
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_edit_title

internal fun AccountViewModel.editEvent(
    account: Account,
    eventReference: EventReference,
    yearData: YearData,
    accountList: List<Account>,
) {
    val festivalData = FestivalCreationData(
        festivalName = account.accountName,
        festivalLocation = account.websiteUrl,
        startTime = eventReference.startDate.time,
        stageList = yearData.stageList,
        tagColorList = yearData.tagColorList,
        startDate = eventReference.startDate.date,
        endDate = eventReference.endDate.date,
        timeZoneId = eventReference.timeZoneId.toString(),
    )
    val artistList = draftArtistRepositoryApi.getArtistList(
        accountId = account.accountId,
        yearData = yearData,
    )
    // All artists' performances are merged into one list, deleted ones are removed, and the rest
    // are ordered by start time, which the two lookups below rely on.
    val performances = artistList.flatMap {
        it.performances
    }.filterNot {
        it.isDeleted
    }.sortedBy { it.startTime }

    // This is the start of the first performance after sorting, or null when no live performance
    // remains.
    val earliestEvent = when (performances.isNotEmpty()) {
        true -> performances.first().startTime
        false -> null
    }
    // This is the endTime of the performance that starts last, or null when the list is empty.
    val latestEvent = when (performances.isNotEmpty()) {
        true -> performances.last().endTime
        false -> null
    }

    // The date-validity flag always begins false here.
    _accountUiStateFlow.value = AccountUiState.EditEvent(
        loadedAccount = account,
        accountList = accountList,
        eventData = festivalData,
        title = Res.string.event_edit_title,
        processingState = ProcessingState.NotProcessing,
        eventReference = eventReference,
        yearData = yearData,
        appMode = appMode,
        existingDraftArtistList = artistList,
        stagesWithArtists = performances.map { it.stageKey }.toSet(),

        earliestEvent = earliestEvent,
        lastEvent = latestEvent,
        isChosenDatesInvalid = false,
    )
}
