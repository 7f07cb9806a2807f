/*
 * Schedules alarms for performances. setAlarm rejects past times, stores the alarm row, records
 * the event's time zone in settings and asks the platform helper to fire at the matching instant.
 * getAlarms relies on that stored zone to decide which alarms are still ahead. removeAlarm deletes
 * the row and cancels the scheduled alarm.
 */
package data.alarms

import alarms.FestivalAlarmHelper
import com.evdevio.database.AlarmLocal
import com.russhwolf.settings.Settings
import common.TimeProvider
import data.account.ResultOf
import di.MultiLogger
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

class AlarmRepository(
    private val alarmLocalApi: AlarmLocalApi,
    private val festivalAlarmHelper: FestivalAlarmHelper,
    private val timeProvider: TimeProvider,
    private val settings: Settings,
    private val logger: MultiLogger,
) : AlarmRepositoryApi {

    override suspend fun setAlarm(
        performanceId: String,
        eventId: String,
        alarmTime: LocalDateTime,
        timeZone: TimeZone,
    ): ResultOf<Unit> {
        // Equal times count as passed, so an alarm for 20:00 set at exactly 20:00 event time
        // fails.
        if (alarmTime <= timeProvider.getTime(timeZone)) {
            logger.e("Alarm for $performanceId at $alarmTime has already passed")
            return ResultOf.Failure(IllegalArgumentException("Alarm time $alarmTime has passed"))
        }
        alarmLocalApi.insert(AlarmLocal(performanceId, eventId, alarmTime.toString()))
        // The stored times are the event's local times; its zone tells getAlarms which have passed.
        settings.putString(timeZoneKey(eventId), timeZone.id)
        // toInstant turns the event-local time into the instant the helper schedules, e.g. 20:00
        // in a UTC+2 zone becomes 18:00 UTC.
        festivalAlarmHelper.setAlarm(performanceId, alarmTime.toInstant(timeZone))
        logger.i("Alarm set for $performanceId at $alarmTime")
        return ResultOf.Success(Unit)
    }

    override suspend fun removeAlarm(performanceId: String) {
        alarmLocalApi.delete(performanceId)
        festivalAlarmHelper.cancelAlarm(performanceId)
        logger.i("Alarm removed for $performanceId")
    }

    override suspend fun getAlarms(eventId: String): Map<String, LocalDateTime> {
        // Without a stored zone the rows are not read, and the result is empty.
        val timeZone = settings.getStringOrNull(timeZoneKey(eventId))?.let { TimeZone.of(it) } ?: return emptyMap()
        val now = timeProvider.getTime(timeZone)
        return alarmLocalApi.getAlarms(eventId)
            .associate { it.performanceId to LocalDateTime.parse(it.alarmTime) }
            .filterValues { it > now }
    }

    private fun timeZoneKey(eventId: String) = "alarmTimeZone$eventId"
}
