package alarms

import com.russhwolf.settings.Settings
import kotlin.time.Instant

/**
 * Sets and cancels the device alarm that goes off for a performance.
 */
interface FestivalAlarmHelper {

    fun setAlarm(performanceId: String, alarmTime: Instant)

    fun cancelAlarm(performanceId: String)
}

/**
 * Desktop has no OS alarm service, so nothing is scheduled and nothing rings: this helper only
 * records each requested alarm time in settings under "alarm" followed by the performance id.
 */
fun createFestivalAlarms(settings: Settings): FestivalAlarmHelper = object : FestivalAlarmHelper {

    override fun setAlarm(performanceId: String, alarmTime: Instant) =
        settings.putLong("alarm$performanceId", alarmTime.toEpochMilliseconds())

    override fun cancelAlarm(performanceId: String) = settings.remove("alarm$performanceId")
}
