package data.account.model

import extensions.toMonthDayString
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable

/**
 * An account's entry for one of its events. Dates are local to timeZoneId.
 */
@Serializable
data class EventReference(
    val eventId: String,
    val startDate: LocalDateTime,
    val endDate: LocalDateTime,
    val timeZoneId: TimeZone,
    val isPublished: Boolean,
) {
    /**
     * Date range for event lists, e.g. "Mar 3 - Mar 5 2025", or "Mar 3 2025" for a one-day event.
     * Derived from the dates, so it is not stored.
     */
    val infoDisplayDate: String
        get() = if (startDate.date == endDate.date) {
            "${startDate.toMonthDayString()} ${endDate.year}"
        } else {
            "${startDate.toMonthDayString()} - ${endDate.toMonthDayString()} ${endDate.year}"
        }
}
