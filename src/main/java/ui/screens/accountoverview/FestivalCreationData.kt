package ui.screens.accountoverview

import common.TimeProvider
import common.randomUUID
import data.account.model.Account
import data.account.model.EventReference
import data.account.model.Stage
import data.account.model.TagColor
import data.account.model.YearData
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus

/**
 * What the festival and event forms edit: the festival's name and website (festivalLocation), and
 * the event's days from startDate to endDate, each starting at startTime in the time zone
 * timeZoneId, with its stages and tag colours.
 */
data class FestivalCreationData(
    val festivalName: String = "",
    val festivalLocation: String = "",
    val startTime: LocalTime = LocalTime(12, 0),
    val stageList: List<Stage> = emptyList(),
    val timeZoneId: String = TimeZone.currentSystemDefault().id,
    val tagColorList: List<TagColor> = emptyList(),
    val startDate: LocalDate = TimeProvider.localDate,
    val endDate: LocalDate = startDate,
) {
    /** The event's days, each at startTime; one day when endDate is not after startDate. */
    private fun dateList(): List<LocalDateTime> =
        generateSequence(startDate) { it.plus(1, DateTimeUnit.DAY) }
            .takeWhile { it <= maxOf(startDate, endDate) }
            .map { LocalDateTime(it, startTime) }
            .toList()

    /** A new account named festivalName with this event as its first, unpublished event. */
    fun toAccount(): Account {
        val dates = dateList()
        return Account(
            accountId = randomUUID(),
            accountName = festivalName.trim(),
            websiteUrl = festivalLocation.trim(),
            storeUrl = "",
            supportEmail = "",
            bannerImageUrl = "",
            iconImageUrl = "",
            socialList = emptyList(),
            eventList = listOf(EventReference(randomUUID(), dates.first(), dates.last(), TimeZone.of(timeZoneId), false)),
            isCommunityEvent = false,
        )
    }

    /** The content of a new event under eventId (a new id when null), at version 0. */
    fun toYearData(eventId: String?): YearData = YearData(
        eventId = eventId ?: randomUUID(),
        year = startDate.year,
        stageList = stageList,
        tagColorList = tagColorList,
        dateList = dateList(),
        mapUrl = null,
        directions = null,
        additionalContentList = emptyList(),
        faqList = emptyList(),
        eventTimeZone = TimeZone.of(timeZoneId),
        version = 0,
        about = "",
        isForcedSingleStageView = false,
    )

    /** yearData with this form's days, time zone, stages and tag colours. */
    fun updateYearData(yearData: YearData): YearData = yearData.copy(
        year = startDate.year,
        stageList = stageList,
        tagColorList = tagColorList,
        dateList = dateList(),
        eventTimeZone = TimeZone.of(timeZoneId),
    )

    /** The account's reference to the event, with the first and last day of updateYearData. */
    fun updateEventReference(eventReference: EventReference, yearData: YearData): EventReference {
        val dates = updateYearData(yearData).dateList
        return eventReference.copy(startDate = dates.first(), endDate = dates.last(), timeZoneId = TimeZone.of(timeZoneId))
    }
}
