/*
 * Stores each seen performance as its own row with its event id, and reads the ids back per event.
 */
package data.seen

import com.evdevio.database.SeenPerformanceLocal
import com.evdevio.database.SeenPerformanceQueries

class SeenLocalSource(
    private val seenPerformanceQueries: SeenPerformanceQueries,
) : SeenLocalApi {

    override fun insert(eventId: String, performanceIds: List<String>) {
        // A single transaction wraps the whole list, so it is stored as a unit, and an empty list
        // writes no rows.
        seenPerformanceQueries.transaction {
            performanceIds.forEach { seenPerformanceQueries.insert(SeenPerformanceLocal(it, eventId)) }
        }
    }

    override fun getSeenPerformanceIds(eventId: String): List<String> =
        seenPerformanceQueries.selectAllForEvent(eventId).executeAsList().map { it.performanceId }
}
