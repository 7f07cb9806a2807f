/*
 * Formats a time of day for display in the user's clock format.
 */
package extensions

import common.TimeFormat
import kotlinx.datetime.LocalDateTime

/** "21:05", or "9:05 PM" in the twelve-hour format. */
fun LocalDateTime.toDisplayTime(timeFormat: TimeFormat): String {
    val minutes = minute.toString().padStart(2, '0')
    return when (timeFormat) {
        TimeFormat.TwentyFour -> "${hour.toString().padStart(2, '0')}:$minutes"
        // (hour + 11) % 12 + 1 maps 0 to 12 and 13 to 1, so 00:05 shows as "12:05 AM".
        TimeFormat.Twelve -> "${(hour + 11) % 12 + 1}:$minutes ${if (hour < 12) "AM" else "PM"}"
    }
}
