/*
 * Backs AlarmLocalApi with the generated alarm queries: each method runs one query and passes rows
 * through with no checks or mapping.
 */
package data.alarms

import com.evdevio.database.AlarmLocal
import com.evdevio.database.AlarmQueries

class AlarmLocalSource(
    private val alarmQueries: AlarmQueries,
) : AlarmLocalApi {

    override fun insert(alarm: AlarmLocal) {
        alarmQueries.insert(alarm)
    }

    override fun getAlarms(eventId: String): List<AlarmLocal> = alarmQueries.selectAllForEvent(eventId).executeAsList()

    override fun delete(performanceId: String) {
        alarmQueries.delete(performanceId)
    }
}
