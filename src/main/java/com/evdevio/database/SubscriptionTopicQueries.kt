/*
 * Lists, inserts and deletes subscriptionTopicLocal rows through a SqlDriver. selectAll is built
 * with the Query factory and given the table name, so it listens on that table. Both insert and
 * delete notify the same name after writing, so a listening selectAll reruns after every change.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class SubscriptionTopicQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun <T : Any> selectAll(mapper: (
    topic: String,
    eventId: String,
  ) -> T): Query<T> = Query(112096095, arrayOf("subscriptionTopicLocal"), driver, "subscriptionTopic.sq", "selectAll", """
  |SELECT subscriptionTopicLocal.topic, subscriptionTopicLocal.eventId
  |FROM subscriptionTopicLocal
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun selectAll(): Query<SubscriptionTopicLocal> = selectAll { topic, eventId ->
    SubscriptionTopicLocal(
      topic,
      eventId
    )
  }

  public fun insert(subscriptionTopicLocal: SubscriptionTopicLocal): QueryResult<Long> {
    // A row that clashes with a key or unique constraint is replaced instead of failing.
    val result = driver.execute(1681170254, """
        |INSERT OR REPLACE INTO subscriptionTopicLocal (topic, eventId)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(0, subscriptionTopicLocal.topic)
          bindString(1, subscriptionTopicLocal.eventId)
        }
    notifyQueries(1681170254) { emit ->
      emit("subscriptionTopicLocal")
    }
    return result
  }

  /**
   * Removes every row with this topic. If no row matches, this is not an error, and listeners are
   * still notified.
   */
  public fun delete(topic: String): QueryResult<Long> {
    val result = driver.execute(-1679131332, """DELETE FROM subscriptionTopicLocal WHERE topic=?""", 1) {
          bindString(0, topic)
        }
    notifyQueries(-1679131332) { emit ->
      emit("subscriptionTopicLocal")
    }
    return result
  }
}
