package data.myevents

import com.evdevio.database.MyEventLocal
import com.russhwolf.settings.Settings
import di.MultiLogger
import kotlin.time.Clock
import kotlin.time.Instant

/**
 * The settings keys of the active event and its account: the organizer's menus set them before
 * opening an event's screens, and opening an event as a guest sets them the same way.
 */
internal const val ACTIVE_EVENT_KEY = "activeEventSelectedKey"
internal const val ACTIVE_ACCOUNT_KEY = "activeAccount"

class MyEventRepository(
    private val localSource: MyEventLocalApi,
    private val logger: MultiLogger,
    private val settings: Settings,
) : MyEventRepositoryApi {

    override suspend fun addEvent(eventId: String, accountId: String, eventName: String) {
        localSource.insert(MyEventLocal(eventId, accountId, eventName, Clock.System.now().toString()))
        settings.putString(ACTIVE_EVENT_KEY, eventId)
        settings.putString(ACTIVE_ACCOUNT_KEY, accountId)
        logger.i("Added $eventName ($eventId) to my events")
    }

    override suspend fun getMyEvents(): List<MyEventLocal> =
        localSource.getMyEvents().sortedByDescending { Instant.parse(it.timeAdded) }

    override suspend fun removeEvent(eventId: String) {
        localSource.delete(eventId)
        logger.i("Removed $eventId from my events")
    }

    override suspend fun isInMyEvents(eventId: String): Boolean =
        localSource.getMyEvents().any { it.eventId == eventId }
}
