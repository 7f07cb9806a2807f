/*
 * Keeps one version record per event and content source in currentVersionStateLocal. select finds
 * the record for a pair, and insert writes or overwrites it. Each insert notifies listeners on the
 * table, so an observed select picks up the new versions.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class CurrentVersionStateQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Both keys must match, so the composite primary key allows at most one row in the result.
   */
  public fun <T : Any> select(eventId: String, contentSource: String, mapper: (
    eventId: String,
    contentSource: String,
    yearDataVersion: Long,
    artistVersion: Long,
    currentArtistVersion: String,
  ) -> T): Query<T> = SelectQuery(eventId, contentSource) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * The columns go to CurrentVersionStateLocal in SELECT order. The underscored names avoid
   * shadowing the two arguments.
   */
  public fun select(eventId: String, contentSource: String): Query<CurrentVersionStateLocal> = select(eventId, contentSource) { eventId_, contentSource_, yearDataVersion, artistVersion, currentArtistVersion ->
    CurrentVersionStateLocal(
      eventId_,
      contentSource_,
      yearDataVersion,
      artistVersion,
      currentArtistVersion
    )
  }

  /**
   * INSERT OR REPLACE works on the (eventId, contentSource) key. Writing the same pair again
   * replaces its row, while writing the same event under a second source adds a separate row.
   */
  public fun insert(currentVersionStateLocal: CurrentVersionStateLocal): QueryResult<Long> {
    val result = driver.execute(428212068, """
        |INSERT OR REPLACE INTO currentVersionStateLocal (eventId, contentSource, yearDataVersion, artistVersion, currentArtistVersion)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, currentVersionStateLocal.eventId)
          bindString(1, currentVersionStateLocal.contentSource)
          bindLong(2, currentVersionStateLocal.yearDataVersion)
          bindLong(3, currentVersionStateLocal.artistVersion)
          bindString(4, currentVersionStateLocal.currentArtistVersion)
        }
    notifyQueries(428212068) { emit ->
      emit("currentVersionStateLocal")
    }
    return result
  }

  /**
   * Holds both keys and binds them at positions 0 and 1, in the order of the WHERE clause.
   */
  private inner class SelectQuery<out T : Any>(
    public val eventId: String,
    public val contentSource: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("currentVersionStateLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("currentVersionStateLocal", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-369396530, """
    |SELECT currentVersionStateLocal.eventId, currentVersionStateLocal.contentSource, currentVersionStateLocal.yearDataVersion, currentVersionStateLocal.artistVersion, currentVersionStateLocal.currentArtistVersion
    |FROM currentVersionStateLocal WHERE eventId=? AND contentSource=?
    """.trimMargin(), mapper, 2) {
      bindString(0, eventId)
      bindString(1, contentSource)
    }

    override fun toString(): String = "currentVersionState.sq:select"
  }
}
