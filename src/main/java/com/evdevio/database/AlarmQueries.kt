/*
 * Stores one alarm per performance in alarmLocal and lists an event's alarms. Rows are written by
 * insert and removed by delete, and each of these notifies listeners on alarmLocal, so an observed
 * selectAllForEvent query re-runs. alarmTime is kept as text, not as a number.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class AlarmQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns every alarm whose eventId matches, read by column position in SELECT order.
   */
  public fun <T : Any> selectAllForEvent(eventId: String, mapper: (
    performanceId: String,
    eventId: String,
    alarmTime: String,
  ) -> T): Query<T> = SelectAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  public fun selectAllForEvent(eventId: String): Query<AlarmLocal> = selectAllForEvent(eventId) { performanceId, eventId_, alarmTime ->
    AlarmLocal(
      performanceId,
      eventId_,
      alarmTime
    )
  }

  /**
   * performanceId is the primary key, so setting an alarm for a performance that already has one
   * replaces both its time and its eventId.
   */
  public fun insert(alarmLocal: AlarmLocal): QueryResult<Long> {
    val result = driver.execute(863836963, """
        |INSERT OR REPLACE INTO alarmLocal (performanceId, eventId, alarmTime)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(0, alarmLocal.performanceId)
          bindString(1, alarmLocal.eventId)
          bindString(2, alarmLocal.alarmTime)
        }
    notifyQueries(863836963) { emit ->
      emit("alarmLocal")
    }
    return result
  }

  /**
   * Deleting a performance that has no alarm affects zero rows, but listeners are still notified.
   */
  public fun delete(performanceId: String): QueryResult<Long> {
    val result = driver.execute(-861669039, """DELETE FROM alarmLocal WHERE performanceId=?""", 1) {
          bindString(0, performanceId)
        }
    notifyQueries(-861669039) { emit ->
      emit("alarmLocal")
    }
    return result
  }

  /**
   * Keeps the event id to bind on each run. It listens on the whole table, so a change to any
   * event's alarms re-runs it.
   */
  private inner class SelectAllForEventQuery<out T : Any>(
    public val eventId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("alarmLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("alarmLocal", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(2046490385, """
    |SELECT alarmLocal.performanceId, alarmLocal.eventId, alarmLocal.alarmTime
    |FROM alarmLocal WHERE eventId=?
    """.trimMargin(), mapper, 1) {
      bindString(0, eventId)
    }

    override fun toString(): String = "alarm.sq:selectAllForEvent"
  }
}
