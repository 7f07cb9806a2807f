package data.alarms

import data.account.ResultOf
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone

/**
 * Alarms for performances, at times in the event's time zone.
 */
interface AlarmRepositoryApi {

    /**
     * Fails when the alarm time has already passed in the event's time zone.
     */
    suspend fun setAlarm(performanceId: String, eventId: String, alarmTime: LocalDateTime, timeZone: TimeZone): ResultOf<Unit>

    suspend fun removeAlarm(performanceId: String)

    /**
     * The event's alarms that have not gone off yet, by performance id.
     */
    suspend fun getAlarms(eventId: String): Map<String, LocalDateTime>
}
