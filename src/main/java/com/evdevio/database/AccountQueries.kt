/*
 * Reads and writes the accountLocal table over the driver passed in. Each read comes in two forms:
 * one takes a mapper over the ten columns in SELECT order, and the other builds AccountLocal with
 * that mapper. Reads return Query objects that listen on accountLocal, and insert announces a
 * change to that table after writing, so an observed query re-runs after each insert.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class AccountQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Lists every account. The cursor is read by position, so the mapper's arguments must stay in
   * the same order as the SELECT columns. Each !! throws if a stored value is NULL, which the NOT
   * NULL columns rule out.
   */
  public fun <T : Any> selectAll(mapper: (
    accountId: String,
    accountName: String,
    websiteUrl: String,
    storeUrl: String,
    supportEmail: String,
    bannerImageUrl: String,
    iconImageUrl: String,
    socialList: String,
    eventList: String,
    isCommunityEvent: Long,
  ) -> T): Query<T> = Query(-122329106, arrayOf("accountLocal"), driver, "account.sq", "selectAll", """
  |SELECT accountLocal.accountId, accountLocal.accountName, accountLocal.websiteUrl, accountLocal.storeUrl, accountLocal.supportEmail, accountLocal.bannerImageUrl, accountLocal.iconImageUrl, accountLocal.socialList, accountLocal.eventList, accountLocal.isCommunityEvent
  |FROM accountLocal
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
      cursor.getLong(9)!!
    )
  }

  /**
   * Builds AccountLocal from the columns in the same order the mapper form delivers them.
   */
  public fun selectAll(): Query<AccountLocal> = selectAll { accountId, accountName, websiteUrl, storeUrl, supportEmail, bannerImageUrl, iconImageUrl, socialList, eventList, isCommunityEvent ->
    AccountLocal(
      accountId,
      accountName,
      websiteUrl,
      storeUrl,
      supportEmail,
      bannerImageUrl,
      iconImageUrl,
      socialList,
      eventList,
      isCommunityEvent
    )
  }

  /**
   * Looks up one account by id. Since accountId is the primary key, the result has zero or one
   * row.
   */
  public fun <T : Any> select(accountId: String, mapper: (
    accountId: String,
    accountName: String,
    websiteUrl: String,
    storeUrl: String,
    supportEmail: String,
    bannerImageUrl: String,
    iconImageUrl: String,
    socialList: String,
    eventList: String,
    isCommunityEvent: Long,
  ) -> T): Query<T> = SelectQuery(accountId) { cursor ->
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
      cursor.getLong(9)!!
    )
  }

  /**
   * The lambda names the first column accountId_ so it does not shadow the accountId argument.
   */
  public fun select(accountId: String): Query<AccountLocal> = select(accountId) { accountId_, accountName, websiteUrl, storeUrl, supportEmail, bannerImageUrl, iconImageUrl, socialList, eventList, isCommunityEvent ->
    AccountLocal(
      accountId_,
      accountName,
      websiteUrl,
      storeUrl,
      supportEmail,
      bannerImageUrl,
      iconImageUrl,
      socialList,
      eventList,
      isCommunityEvent
    )
  }

  /**
   * Writes one account as an upsert: INSERT OR REPLACE swaps out any existing row with the same
   * accountId, so saving again overwrites every field. The result is the driver's count of changed
   * rows.
   */
  public fun insert(accountLocal: AccountLocal): QueryResult<Long> {
    val result = driver.execute(-419784461, """
        |INSERT OR REPLACE INTO accountLocal (accountId, accountName, websiteUrl, storeUrl, supportEmail, bannerImageUrl, iconImageUrl, socialList, eventList, isCommunityEvent)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
          bindString(0, accountLocal.accountId)
          bindString(1, accountLocal.accountName)
          bindString(2, accountLocal.websiteUrl)
          bindString(3, accountLocal.storeUrl)
          bindString(4, accountLocal.supportEmail)
          bindString(5, accountLocal.bannerImageUrl)
          bindString(6, accountLocal.iconImageUrl)
          bindString(7, accountLocal.socialList)
          bindString(8, accountLocal.eventList)
          bindLong(9, accountLocal.isCommunityEvent)
        }
    // Tells listeners on accountLocal to re-run. Inside a transaction, TransacterImpl holds this
    // notification until commit.
    notifyQueries(-419784461) { emit ->
      emit("accountLocal")
    }
    return result
  }

  /**
   * A parameterised select. The account id is kept so that each execute binds it afresh. Listening
   * is on the whole accountLocal table, so inserting any account notifies this query.
   */
  private inner class SelectQuery<out T : Any>(
    public val accountId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("accountLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("accountLocal", listener = listener)
    }

    /**
     * Binds the id into the single placeholder at index 0 and hands the cursor to the mapper.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-2022765234, """
    |SELECT accountLocal.accountId, accountLocal.accountName, accountLocal.websiteUrl, accountLocal.storeUrl, accountLocal.supportEmail, accountLocal.bannerImageUrl, accountLocal.iconImageUrl, accountLocal.socialList, accountLocal.eventList, accountLocal.isCommunityEvent
    |FROM accountLocal WHERE accountId=?
    """.trimMargin(), mapper, 1) {
      bindString(0, accountId)
    }

    override fun toString(): String = "account.sq:select"
  }
}
