/*
 * Stores the guest's opened events through the generated MyEventsQueries. On delete it also
 * compares the deleted id with the settings' active event and clears the related keys only on a
 * match.
 */
package data.myevents

import com.evdevio.database.MyEventLocal
import com.evdevio.database.MyEventsQueries
import com.russhwolf.settings.Settings
import di.MultiLogger

class MyEventLocalSource(
    private val queries: MyEventsQueries,
    private val logger: MultiLogger,
    private val settings: Settings,
) : MyEventLocalApi {

    override fun insert(myEvent: MyEventLocal) {
        queries.insert(myEvent)
    }

    override fun getMyEvents(): List<MyEventLocal> = queries.selectAll().executeAsList()

    override fun delete(eventId: String) {
        queries.delete(eventId)
        // A removed event must not stay the active event that the home screen opens.
        if (settings.getStringOrNull(ACTIVE_EVENT_KEY) == eventId) {
            settings.remove(ACTIVE_EVENT_KEY)
            // The account key goes with the event key because MyEventRepository.addEvent writes
            // the two together.
            settings.remove(ACTIVE_ACCOUNT_KEY)
            logger.i("Removed event $eventId was the active event; no event is active now")
        }
    }
}
