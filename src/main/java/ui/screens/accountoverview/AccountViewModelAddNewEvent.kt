/*
 * Builds the form for adding an event to an account and publishes it as AddNewEvent state. When a
 * previous event exists, the draft year data of that event is fetched and used to prefill stages,
 * tag colours, time zone and start time, along with the account's name and website. With no
 * previous event, or when the fetch fails, the form starts from FestivalCreationData defaults. The
 * failure is not logged or shown.
 */
package ui.screens.accountoverview

import data.account.ResultOf
import data.account.model.Account
import data.account.model.EventReference
import di.ContentSource
import kotlinx.datetime.LocalTime
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_add_title

internal suspend fun AccountViewModel.addNewEvent(
    lastEvent: EventReference?,
    account: Account,
    accountList: List<Account>,
) {
    val festivalData = when {
        lastEvent == null -> {
            FestivalCreationData()
        }

        else -> {
            // The draft version state of the same event is read first and passed along, so the
            // fetch targets that draft version.
            when (
                val yearDataUpdateResult = accountRepo.getRemoteYearData(
                    contentSource = ContentSource.Draft,
                    accountId = account.accountId,
                    eventId = lastEvent.eventId,
                    currentVersionState = draftArtistRepositoryApi.getCurrentVersionState(
                        source = ContentSource.Draft,
                        eventId = lastEvent.eventId,
                    ),
                )
            ) {
                is ResultOf.Failure -> FestivalCreationData()
                is ResultOf.Success -> {
                    // Start and end dates are not copied, so the new event keeps the default dates
                    // and only reuses time, stages and colours. The time comes from the first
                    // entry in dateList, or midnight when that list is empty.
                    FestivalCreationData(
                        festivalName = account.accountName,
                        festivalLocation = account.websiteUrl,
                        startTime = yearDataUpdateResult.result.dateList.firstOrNull()?.time
                            ?: LocalTime(0, 0, 0, 0),
                        stageList = yearDataUpdateResult.result.stageList,
                        timeZoneId = lastEvent.timeZoneId.toString(),
                        tagColorList = yearDataUpdateResult.result.tagColorList,
                    )
                }
            }
        }
    }
    _accountUiStateFlow.value = AccountUiState.AddNewEvent(
        loadedAccount = account,
        accountList = accountList,
        eventData = festivalData,
        title = Res.string.event_add_title,
        processingState = ProcessingState.NotProcessing,
        appMode = appMode,
    )
}
