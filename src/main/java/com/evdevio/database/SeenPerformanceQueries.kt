/*
 * Reads and writes seenPerformanceLocal rows through a SqlDriver. selectAllForEvent returns a
 * Query that runs its SELECT when executed and registers listeners under the table name. insert
 * writes a row and then notifies that same table name, so any listening query reruns after each
 * insert.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class SeenPerformanceQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns 0 and 1 are read in the SELECT's order; the !! makes a null column throw rather than
   * reach the mapper.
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

  public fun selectAllForEvent(eventId: String): Query<SeenPerformanceLocal> = selectAllForEvent(eventId) { performanceId, eventId_ ->
    SeenPerformanceLocal(
      performanceId,
      eventId_
    )
  }

  public fun insert(seenPerformanceLocal: SeenPerformanceLocal): QueryResult<Long> {
    // INSERT OR REPLACE replaces an existing row that clashes with a key or unique constraint
    // instead of failing. The two binds fill the placeholders in order, starting at index 0.
    val result = driver.execute(2030088585, """
        |INSERT OR REPLACE INTO seenPerformanceLocal (performanceId, eventId)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(0, seenPerformanceLocal.performanceId)
          bindString(1, seenPerformanceLocal.eventId)
        }
    // Runs after the write, so listeners registered under seenPerformanceLocal re-execute and see
    // the new row.
    notifyQueries(2030088585) { emit ->
      emit("seenPerformanceLocal")
    }
    return result
  }

  private inner class SelectAllForEventQuery<out T : Any>(
    public val eventId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the whole table, so an insert for any event wakes this query, not only inserts
     * for its own eventId.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("seenPerformanceLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("seenPerformanceLocal", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1327313387, """
    |SELECT seenPerformanceLocal.performanceId, seenPerformanceLocal.eventId
    |FROM seenPerformanceLocal WHERE eventId=?
    """.trimMargin(), mapper, 1) {
      bindString(0, eventId)
    }

    override fun toString(): String = "seenPerformance.sq:selectAllForEvent"
  }
}
