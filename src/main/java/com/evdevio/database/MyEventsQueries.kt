/*
 * Keeps the user's saved events in myEventLocal. selectAll lists them all, insert adds or
 * overwrites one, and delete removes one by eventId. Both writes notify listeners on myEventLocal,
 * so an observed selectAll query re-runs after either.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class MyEventsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Takes no parameters, so it uses the library's Query factory with the table name to listen on.
   * Rows come back in no set order.
   */
  public fun <T : Any> selectAll(mapper: (
    eventId: String,
    accountId: String,
    eventName: String,
    timeAdded: String,
  ) -> T): Query<T> = Query(-1178011835, arrayOf("myEventLocal"), driver, "myEvents.sq", "selectAll", """
  |SELECT myEventLocal.eventId, myEventLocal.accountId, myEventLocal.eventName, myEventLocal.timeAdded
  |FROM myEventLocal
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!
    )
  }

  public fun selectAll(): Query<MyEventLocal> = selectAll { eventId, accountId, eventName, timeAdded ->
    MyEventLocal(
      eventId,
      accountId,
      eventName,
      timeAdded
    )
  }

  /**
   * eventId is the primary key, so saving an event again replaces its account, name and timeAdded.
   */
  public fun insert(myEventLocal: MyEventLocal): QueryResult<Long> {
    val result = driver.execute(-1765841063, """
        |INSERT OR REPLACE INTO myEventLocal (eventId, accountId, eventName, timeAdded)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(0, myEventLocal.eventId)
          bindString(1, myEventLocal.accountId)
          bindString(2, myEventLocal.eventName)
          bindString(3, myEventLocal.timeAdded)
        }
    notifyQueries(-1765841063) { emit ->
      emit("myEventLocal")
    }
    return result
  }

  /**
   * Notifies listeners even when no row matched and the count is zero.
   */
  public fun delete(eventId: String): QueryResult<Long> {
    val result = driver.execute(1767998763, """DELETE FROM myEventLocal WHERE eventId=?""", 1) {
          bindString(0, eventId)
        }
    notifyQueries(1767998763) { emit ->
      emit("myEventLocal")
    }
    return result
  }
}
