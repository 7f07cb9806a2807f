package data.myevents

import com.evdevio.database.MyEventLocal

/**
 * The published events this guest has opened, as stored on the device.
 */
interface MyEventLocalApi {

    fun insert(myEvent: MyEventLocal)

    fun getMyEvents(): List<MyEventLocal>

    fun delete(eventId: String)
}
