package data.alarms

import com.evdevio.database.AlarmLocal

/**
 * The performance alarms a guest has set, as stored on the device.
 */
interface AlarmLocalApi {

    fun insert(alarm: AlarmLocal)

    fun getAlarms(eventId: String): List<AlarmLocal>

    fun delete(performanceId: String)
}
