/*
 * Records favorited performances in favoritePerformanceLocal and lists them per event. insert
 * notifies listeners on that table, which an observed selectAllForEvent query registers, so the
 * list refreshes after each insert.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class FavoritePerformanceQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads performanceId and eventId by position. An event with no favorites gives no rows.
   */
  public fun <T : Any> selectAllForEvent(eventId: String, mapper: (
    performanceId: String,
    eventId: String,
  ) -> T): Query<T> = SelectAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun selectAllForEvent(eventId: String): Query<FavoritePerformanceLocal> = selectAllForEvent(eventId) { performanceId, eventId_ ->
    FavoritePerformanceLocal(
      performanceId,
      eventId_
    )
  }

  /**
   * performanceId is the primary key, so favoriting the same performance twice keeps one row, and
   * the later eventId wins.
   */
  public fun insert(favoritePerformanceLocal: FavoritePerformanceLocal): QueryResult<Long> {
    val result = driver.execute(572770807, """
        |INSERT OR REPLACE INTO favoritePerformanceLocal (performanceId, eventId)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(0, favoritePerformanceLocal.performanceId)
          bindString(1, favoritePerformanceLocal.eventId)
        }
    notifyQueries(572770807) { emit ->
      emit("favoritePerformanceLocal")
    }
    return result
  }

  /**
   * Binds the event id on each run and listens on the whole table.
   */
  private inner class SelectAllForEventQuery<out T : Any>(
    public val eventId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("favoritePerformanceLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("favoritePerformanceLocal", listener = listener)
    }

    /**
     * Only eventId is filtered. With no ORDER BY, rows come back in whatever order SQLite returns
     * them.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1830111281, """
    |SELECT favoritePerformanceLocal.performanceId, favoritePerformanceLocal.eventId
    |FROM favoritePerformanceLocal WHERE eventId=?
    """.trimMargin(), mapper, 1) {
      bindString(0, eventId)
    }

    override fun toString(): String = "favoritePerformance.sq:selectAllForEvent"
  }
}
