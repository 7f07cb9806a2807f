package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class CurrentVersionStateQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun <T : Any> select(eventId: String, mapper: (
    eventId: String,
    yearDataVersion: Long,
    artistVersion: Long,
    currentArtistVersion: String,
  ) -> T): Query<T> = SelectQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!
    )
  }

  public fun select(eventId: String): Query<CurrentVersionStateLocal> = select(eventId) { eventId_, yearDataVersion, artistVersion, currentArtistVersion ->
    CurrentVersionStateLocal(
      eventId_,
      yearDataVersion,
      artistVersion,
      currentArtistVersion
    )
  }

  public fun insert(currentVersionStateLocal: CurrentVersionStateLocal): QueryResult<Long> {
    val result = driver.execute(428212068, """
        |INSERT OR REPLACE INTO currentVersionStateLocal (eventId, yearDataVersion, artistVersion, currentArtistVersion)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(0, currentVersionStateLocal.eventId)
          bindLong(1, currentVersionStateLocal.yearDataVersion)
          bindLong(2, currentVersionStateLocal.artistVersion)
          bindString(3, currentVersionStateLocal.currentArtistVersion)
        }
    notifyQueries(428212068) { emit ->
      emit("currentVersionStateLocal")
    }
    return result
  }

  private inner class SelectQuery<out T : Any>(
    public val eventId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("currentVersionStateLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("currentVersionStateLocal", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-369396530, """
    |SELECT currentVersionStateLocal.eventId, currentVersionStateLocal.yearDataVersion, currentVersionStateLocal.artistVersion, currentVersionStateLocal.currentArtistVersion
    |FROM currentVersionStateLocal WHERE eventId=?
    """.trimMargin(), mapper, 1) {
      bindString(0, eventId)
    }

    override fun toString(): String = "currentVersionState.sq:select"
  }
}
