/*
 * Caches published events in publishedEventLocal, one row per eventId, with publishedEvent held as
 * a single text value. select reads one event's row, and insert writes or overwrites it. insert
 * notifies listeners on the table, so an observed select reloads.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class PublishedEventsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * At most one row comes back, since eventId is the primary key. A missing event gives none.
   */
  public fun <T : Any> select(eventId: String, mapper: (
    eventId: String,
    accountId: String,
    publishedEvent: String,
  ) -> T): Query<T> = SelectQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  public fun select(eventId: String): Query<PublishedEventLocal> = select(eventId) { eventId_, accountId, publishedEvent ->
    PublishedEventLocal(
      eventId_,
      accountId,
      publishedEvent
    )
  }

  /**
   * INSERT OR REPLACE swaps the whole row, so a newer copy of an event overwrites the older one,
   * even under another accountId.
   */
  public fun insert(publishedEventLocal: PublishedEventLocal): QueryResult<Long> {
    val result = driver.execute(199658886, """
        |INSERT OR REPLACE INTO publishedEventLocal (eventId, accountId, publishedEvent)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(0, publishedEventLocal.eventId)
          bindString(1, publishedEventLocal.accountId)
          bindString(2, publishedEventLocal.publishedEvent)
        }
    notifyQueries(199658886) { emit ->
      emit("publishedEventLocal")
    }
    return result
  }

  /**
   * Binds the stored eventId on each run. Listening is per table, so an insert for any event
   * notifies this query.
   */
  private inner class SelectQuery<out T : Any>(
    public val eventId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("publishedEventLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("publishedEventLocal", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1477602072, """
    |SELECT publishedEventLocal.eventId, publishedEventLocal.accountId, publishedEventLocal.publishedEvent
    |FROM publishedEventLocal WHERE eventId=?
    """.trimMargin(), mapper, 1) {
      bindString(0, eventId)
    }

    override fun toString(): String = "publishedEvents.sq:select"
  }
}
