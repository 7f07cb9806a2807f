/*
 * Reads an event's artists from artistLocal and writes single artists into it. The mapper form
 * takes the thirteen columns by position in SELECT order, and the plain form wraps them in
 * ArtistLocal. Inserting notifies listeners on artistLocal, so an observed selectAllForEvent query
 * reloads.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ArtistQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Every column except artistImageUrl is read with !!. artistImageUrl, at index 8, may be NULL
   * and passes through as null.
   */
  public fun <T : Any> selectAllForEvent(eventId: String, mapper: (
    artistId: String,
    eventId: String,
    year: Long,
    artistVersion: Long,
    artistName: String,
    genreList: String,
    socialList: String,
    description: String,
    artistImageUrl: String?,
    imageWidth: Long,
    imageHeight: Long,
    performances: String,
    isLatestChangeNotifiable: Long,
  ) -> T): Query<T> = SelectAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12)!!
    )
  }

  /**
   * eventId_ keeps the column value apart from the eventId argument.
   */
  public fun selectAllForEvent(eventId: String): Query<ArtistLocal> = selectAllForEvent(eventId) { artistId, eventId_, year, artistVersion, artistName, genreList, socialList, description, artistImageUrl, imageWidth, imageHeight, performances, isLatestChangeNotifiable ->
    ArtistLocal(
      artistId,
      eventId_,
      year,
      artistVersion,
      artistName,
      genreList,
      socialList,
      description,
      artistImageUrl,
      imageWidth,
      imageHeight,
      performances,
      isLatestChangeNotifiable
    )
  }

  /**
   * An upsert keyed on artistId: INSERT OR REPLACE drops the old row for that id, so an artist
   * saved again under another event or year is moved rather than duplicated.
   */
  public fun insert(artistLocal: ArtistLocal): QueryResult<Long> {
    val result = driver.execute(641634324, """
        |INSERT OR REPLACE INTO artistLocal (artistId, eventId, year, artistVersion, artistName, genreList, socialList, description, artistImageUrl, imageWidth, imageHeight, performances, isLatestChangeNotifiable)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 13) {
          bindString(0, artistLocal.artistId)
          bindString(1, artistLocal.eventId)
          bindLong(2, artistLocal.year)
          bindLong(3, artistLocal.artistVersion)
          bindString(4, artistLocal.artistName)
          bindString(5, artistLocal.genreList)
          bindString(6, artistLocal.socialList)
          bindString(7, artistLocal.description)
          // A null artistImageUrl is bound as SQL NULL, which only this column accepts.
          bindString(8, artistLocal.artistImageUrl)
          bindLong(9, artistLocal.imageWidth)
          bindLong(10, artistLocal.imageHeight)
          bindString(11, artistLocal.performances)
          bindLong(12, artistLocal.isLatestChangeNotifiable)
        }
    // Only artistLocal is announced, so queries on other tables do not re-run.
    notifyQueries(641634324) { emit ->
      emit("artistLocal")
    }
    return result
  }

  /**
   * Binds eventId on each execution. Listening is per table, so an artist insert for any event
   * notifies this query.
   */
  private inner class SelectAllForEventQuery<out T : Any>(
    public val eventId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("artistLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("artistLocal", listener = listener)
    }

    /**
     * The year column is not filtered, so artists of every year stored for the event come back.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-565108260, """
    |SELECT artistLocal.artistId, artistLocal.eventId, artistLocal.year, artistLocal.artistVersion, artistLocal.artistName, artistLocal.genreList, artistLocal.socialList, artistLocal.description, artistLocal.artistImageUrl, artistLocal.imageWidth, artistLocal.imageHeight, artistLocal.performances, artistLocal.isLatestChangeNotifiable
    |FROM artistLocal WHERE eventId=?
    """.trimMargin(), mapper, 1) {
      bindString(0, eventId)
    }

    override fun toString(): String = "artist.sq:selectAllForEvent"
  }
}
