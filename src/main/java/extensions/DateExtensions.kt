/*
 * Adds a calendar amount to a date-time read as UTC, so no daylight-saving gap or overlap shifts
 * the result.
 */
package extensions

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

fun LocalDateTime.plus(value: Int, unit: DateTimeUnit): LocalDateTime =
    toInstant(TimeZone.UTC).plus(value, unit, TimeZone.UTC).toLocalDateTime(TimeZone.UTC)
