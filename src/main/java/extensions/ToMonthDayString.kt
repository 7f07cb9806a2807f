package extensions

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.format.MonthNames
import kotlinx.datetime.format.Padding
import kotlinx.datetime.format.char

private val monthDayFormat = LocalDate.Format {
    monthName(MonthNames.ENGLISH_ABBREVIATED)
    char(' ')
    day(Padding.NONE)
}

/** Short month and day, e.g. "Mar 3". */
fun LocalDate.toMonthDayString(): String = monthDayFormat.format(this)

fun LocalDateTime.toMonthDayString(): String = date.toMonthDayString()

/** Weekday, month and day for the editor's day picker, e.g. "Fri Jul 3". */
fun LocalDate.toDropDownDate(): String =
    "${dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() }.take(3)} ${toMonthDayString()}"
