/*
 * Reads, upserts and deletes rows of the notificationMessageLocal table through an SqlDriver,
 * turning each row into NotificationMessageLocal or a type the caller chooses. Each read returns a
 * Query that runs its SQL only when executed and maps cursor columns by position. Writes run at
 * once and then notify listeners under the table name. The read queries listen under that same
 * key, so observed reads re-run after any insert or delete.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class NotificationMessageQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by index in the SELECT's order, so the mapper's parameters must follow that
   * order. Each getString is forced non-null, so a NULL in any column throws when that row is
   * mapped.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    name: String,
    accountId: String,
    eventId: String,
    selectedMessageType: String,
    subject: String,
    body: String,
    additionalContent: String,
    timeSent: String,
    zoneId: String,
  ) -> T): Query<T> = Query(-847599483, arrayOf("notificationMessageLocal"), driver, "notificationMessage.sq", "selectAll", """
  |SELECT notificationMessageLocal.id, notificationMessageLocal.name, notificationMessageLocal.accountId, notificationMessageLocal.eventId, notificationMessageLocal.selectedMessageType, notificationMessageLocal.subject, notificationMessageLocal.body, notificationMessageLocal.additionalContent, notificationMessageLocal.timeSent, notificationMessageLocal.zoneId
  |FROM notificationMessageLocal
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!
    )
  }

  public fun selectAll(): Query<NotificationMessageLocal> = selectAll { id, name, accountId, eventId, selectedMessageType, subject, body, additionalContent, timeSent, zoneId ->
    NotificationMessageLocal(
      id,
      name,
      accountId,
      eventId,
      selectedMessageType,
      subject,
      body,
      additionalContent,
      timeSent,
      zoneId
    )
  }

  /**
   * Uses the same positional mapping as selectAll but returns only rows whose eventId equals the
   * argument. The query object keeps the argument so that each re-execution binds it again.
   */
  public fun <T : Any> selectAllForEvent(eventId: String, mapper: (
    id: String,
    name: String,
    accountId: String,
    eventId: String,
    selectedMessageType: String,
    subject: String,
    body: String,
    additionalContent: String,
    timeSent: String,
    zoneId: String,
  ) -> T): Query<T> = SelectAllForEventQuery(eventId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!
    )
  }

  /**
   * The lambda names the fourth column eventId_ so it does not shadow the function's eventId
   * argument.
   */
  public fun selectAllForEvent(eventId: String): Query<NotificationMessageLocal> = selectAllForEvent(eventId) { id, name, accountId, eventId_, selectedMessageType, subject, body, additionalContent, timeSent, zoneId ->
    NotificationMessageLocal(
      id,
      name,
      accountId,
      eventId_,
      selectedMessageType,
      subject,
      body,
      additionalContent,
      timeSent,
      zoneId
    )
  }

  /**
   * INSERT OR REPLACE makes this an upsert: a row that conflicts on a unique key is removed and
   * the new row is written. Inserting the same key twice therefore leaves one row.
   */
  public fun insert(notificationMessageLocal: NotificationMessageLocal): QueryResult<Long> {
    val result = driver.execute(769451321, """
        |INSERT OR REPLACE INTO notificationMessageLocal (id, name, accountId, eventId, selectedMessageType, subject, body, additionalContent, timeSent, zoneId)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
          // Bind indexes start at zero and follow the column list in the statement.
          bindString(0, notificationMessageLocal.id)
          bindString(1, notificationMessageLocal.name)
          bindString(2, notificationMessageLocal.accountId)
          bindString(3, notificationMessageLocal.eventId)
          bindString(4, notificationMessageLocal.selectedMessageType)
          bindString(5, notificationMessageLocal.subject)
          bindString(6, notificationMessageLocal.body)
          bindString(7, notificationMessageLocal.additionalContent)
          bindString(8, notificationMessageLocal.timeSent)
          bindString(9, notificationMessageLocal.zoneId)
        }
    // Notifies listeners on the table so that live queries, selectAllForEvent included, reload
    // after the write.
    notifyQueries(769451321) { emit ->
      emit("notificationMessageLocal")
    }
    return result
  }

  /**
   * An id that matches no row deletes nothing, yet the table notification is still sent.
   */
  public fun delete(id: String): QueryResult<Long> {
    val result = driver.execute(617785387, """DELETE FROM notificationMessageLocal WHERE id=?""", 1) {
          bindString(0, id)
        }
    notifyQueries(617785387) { emit ->
      emit("notificationMessageLocal")
    }
    return result
  }

  /**
   * The class is inner so it can reach the outer driver. It stores eventId so that every execution
   * binds the current argument.
   */
  private inner class SelectAllForEventQuery<out T : Any>(
    public val eventId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the same table key that insert and delete notify.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("notificationMessageLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("notificationMessageLocal", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1043184906, """
    |SELECT notificationMessageLocal.id, notificationMessageLocal.name, notificationMessageLocal.accountId, notificationMessageLocal.eventId, notificationMessageLocal.selectedMessageType, notificationMessageLocal.subject, notificationMessageLocal.body, notificationMessageLocal.additionalContent, notificationMessageLocal.timeSent, notificationMessageLocal.zoneId
    |FROM notificationMessageLocal WHERE eventId=?
    """.trimMargin(), mapper, 1) {
      bindString(0, eventId)
    }

    /**
     * Label returned when the query is printed.
     */
    override fun toString(): String = "notificationMessage.sq:selectAllForEvent"
  }
}
