package data.myevents

import com.evdevio.database.MyEventLocal

/**
 * "My events": the published events a guest has opened, newest first.
 */
interface MyEventRepositoryApi {

    /**
     * Adds the event, or refreshes its name and time added, and makes it the active event.
     */
    suspend fun addEvent(eventId: String, accountId: String, eventName: String)

    suspend fun getMyEvents(): List<MyEventLocal>

    suspend fun removeEvent(eventId: String)

    suspend fun isInMyEvents(eventId: String): Boolean
}
