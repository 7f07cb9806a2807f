/*
 * Reads and writes rows of the yearDataLocal table through an SQLDelight SqlDriver, returning them
 * as YearDataLocal or as any type a caller's mapper builds. Each read (selectAll and select) comes
 * as a pair: a generic form that reads fourteen cursor columns by position and passes them to a
 * mapper, and a convenience form that builds a YearDataLocal from them. insert upserts one row and
 * then notifies listeners on the yearDataLocal table, so live Query objects from selectAll or
 * select re-run. The column order in each SELECT must match the cursor indices, and the insert
 * column list must match its bind indices.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class YearDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor positions 0 to 13 follow the SELECT column list; only mapUrl (6) and directions (7) may
   * be null, and the !! on every other column throws a NullPointerException if a stored value is
   * null.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    eventId: String,
    year: Long,
    stageList: String,
    tagColorList: String,
    dateList: String,
    mapUrl: String?,
    directions: String?,
    faqList: String,
    timeZoneId: String,
    version: Long,
    about: String,
    additionalContentList: String,
    isForcedSingleStageView: Long,
  ) -> T): Query<T> = Query(-1460706138, arrayOf("yearDataLocal"), driver, "yearData.sq", "selectAll",
      """
      |SELECT yearDataLocal.id, yearDataLocal.eventId, yearDataLocal.year, yearDataLocal.stageList, yearDataLocal.tagColorList, yearDataLocal.dateList, yearDataLocal.mapUrl, yearDataLocal.directions, yearDataLocal.faqList, yearDataLocal.timeZoneId, yearDataLocal.version, yearDataLocal.about, yearDataLocal.additionalContentList, yearDataLocal.isForcedSingleStageView
      |FROM yearDataLocal
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!
    )
  }

  /**
   * Arguments go to YearDataLocal in constructor order, so reordering the data class fields means
   * reordering these arguments too.
   */
  public fun selectAll(): Query<YearDataLocal> = selectAll { id, eventId, year, stageList, tagColorList, dateList, mapUrl, directions, faqList, timeZoneId, version, about, additionalContentList, isForcedSingleStageView ->
    YearDataLocal(
      id,
      eventId,
      year,
      stageList,
      tagColorList,
      dateList,
      mapUrl,
      directions,
      faqList,
      timeZoneId,
      version,
      about,
      additionalContentList,
      isForcedSingleStageView
    )
  }

  /**
   * Unlike selectAll, this returns a SelectQuery bound to one id; when no row has that id the
   * query yields no rows.
   */
  public fun <T : Any> select(id: String, mapper: (
    id: String,
    eventId: String,
    year: Long,
    stageList: String,
    tagColorList: String,
    dateList: String,
    mapUrl: String?,
    directions: String?,
    faqList: String,
    timeZoneId: String,
    version: Long,
    about: String,
    additionalContentList: String,
    isForcedSingleStageView: Long,
  ) -> T): Query<T> = SelectQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!
    )
  }

  /**
   * The lambda parameter is named id_ so it does not shadow the outer id argument.
   */
  public fun select(id: String): Query<YearDataLocal> = select(id) { id_, eventId, year, stageList, tagColorList, dateList, mapUrl, directions, faqList, timeZoneId, version, about, additionalContentList, isForcedSingleStageView ->
    YearDataLocal(
      id_,
      eventId,
      year,
      stageList,
      tagColorList,
      dateList,
      mapUrl,
      directions,
      faqList,
      timeZoneId,
      version,
      about,
      additionalContentList,
      isForcedSingleStageView
    )
  }

  public fun insert(yearDataLocal: YearDataLocal): QueryResult<Long> {
    // INSERT OR REPLACE makes this an upsert: a row that conflicts on a unique constraint is
    // deleted and replaced instead of causing an error.
    val result = driver.execute(-1620474696, """
        |INSERT OR REPLACE INTO yearDataLocal (id, eventId, year, stageList, tagColorList, dateList, mapUrl, directions,  faqList, timeZoneId, version, about, additionalContentList, isForcedSingleStageView)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 14) {
          // Bind indices 0 to 13 follow the column list above; mapUrl and directions may be bound
          // as SQL NULL.
          bindString(0, yearDataLocal.id)
          bindString(1, yearDataLocal.eventId)
          bindLong(2, yearDataLocal.year)
          bindString(3, yearDataLocal.stageList)
          bindString(4, yearDataLocal.tagColorList)
          bindString(5, yearDataLocal.dateList)
          bindString(6, yearDataLocal.mapUrl)
          bindString(7, yearDataLocal.directions)
          bindString(8, yearDataLocal.faqList)
          bindString(9, yearDataLocal.timeZoneId)
          bindLong(10, yearDataLocal.version)
          bindString(11, yearDataLocal.about)
          bindString(12, yearDataLocal.additionalContentList)
          bindLong(13, yearDataLocal.isForcedSingleStageView)
        }
    // Listeners are notified after every execute, even if no row changed, so all queries watching
    // yearDataLocal re-query.
    notifyQueries(-1620474696) { emit ->
      emit("yearDataLocal")
    }
    return result
  }

  /**
   * Keeps the id so that each execute binds it again; listeners attach to the whole table, so a
   * change to any yearDataLocal row fires, not only a change to this id.
   */
  private inner class SelectQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("yearDataLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("yearDataLocal", listener = listener)
    }

    /**
     * The trailing 1 is the parameter count for the single WHERE placeholder, which is filled at
     * bind index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1342703877, """
    |SELECT yearDataLocal.id, yearDataLocal.eventId, yearDataLocal.year, yearDataLocal.stageList, yearDataLocal.tagColorList, yearDataLocal.dateList, yearDataLocal.mapUrl, yearDataLocal.directions, yearDataLocal.faqList, yearDataLocal.timeZoneId, yearDataLocal.version, yearDataLocal.about, yearDataLocal.additionalContentList, yearDataLocal.isForcedSingleStageView FROM yearDataLocal WHERE id=?
    """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    /**
     * Gives the source file and query name as a readable label.
     */
    override fun toString(): String = "yearData.sq:select"
  }
}
