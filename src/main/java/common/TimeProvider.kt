package common

import kotlin.time.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

object TimeProvider {

    /** The current time in the given time zone. */
    fun getTime(timeZone: TimeZone): LocalDateTime = Clock.System.now().toLocalDateTime(timeZone)

    /** Today in the system's time zone. */
    val localDate: LocalDate
        get() = getTime(TimeZone.currentSystemDefault()).date
}
