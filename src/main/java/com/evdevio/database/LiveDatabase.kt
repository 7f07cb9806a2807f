/*
 * Defines the database handle and its version 6 schema. LiveDatabase(driver) builds
 * LiveDatabaseImpl, which creates one query holder per table on that same driver, so all holders
 * share its transactions and change listeners. Schema.create makes any missing table from the
 * tables list. On an upgrade, Schema.migrate re-runs create, checks that every listed column can
 * be selected, and then runs the matching AfterVersion callbacks.
 */
package com.evdevio.database

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

/**
 * The app's database: one file each for live, draft and demo content, all with this schema.
 */
public interface LiveDatabase : Transacter {
  /**
   * The interface exposes eleven holders, matching the eleven tables in Schema.tables.
   */
  public val yearDataQueries: YearDataQueries

  public val notificationMessageQueries: NotificationMessageQueries

  public val accountQueries: AccountQueries

  public val artistQueries: ArtistQueries

  public val currentVersionStateQueries: CurrentVersionStateQueries

  public val publishedEventsQueries: PublishedEventsQueries

  public val myEventsQueries: MyEventsQueries

  public val subscriptionTopicQueries: SubscriptionTopicQueries

  public val alarmQueries: AlarmQueries

  public val seenPerformanceQueries: SeenPerformanceQueries

  public val favoritePerformanceQueries: FavoritePerformanceQueries

  public companion object {
    /**
     * Exposes the implementation's Schema object to code outside this module, since
     * LiveDatabaseImpl is internal.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = LiveDatabaseImpl.Schema

    /**
     * The operator lets callers write LiveDatabase(driver). Each call builds a fresh set of query
     * holders over the given driver.
     */
    public operator fun invoke(driver: SqlDriver): LiveDatabase = LiveDatabaseImpl(driver)
  }
}

/**
 * Every holder is built from the same driver the transacter uses, so a transaction opened on the
 * database covers writes made through any holder.
 */
internal class LiveDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), LiveDatabase {
  override val yearDataQueries: YearDataQueries = YearDataQueries(driver)

  override val notificationMessageQueries: NotificationMessageQueries = NotificationMessageQueries(driver)

  override val accountQueries: AccountQueries = AccountQueries(driver)

  override val artistQueries: ArtistQueries = ArtistQueries(driver)

  override val currentVersionStateQueries: CurrentVersionStateQueries = CurrentVersionStateQueries(driver)

  override val publishedEventsQueries: PublishedEventsQueries = PublishedEventsQueries(driver)

  override val myEventsQueries: MyEventsQueries = MyEventsQueries(driver)

  override val subscriptionTopicQueries: SubscriptionTopicQueries = SubscriptionTopicQueries(driver)

  override val alarmQueries: AlarmQueries = AlarmQueries(driver)

  override val seenPerformanceQueries: SeenPerformanceQueries = SeenPerformanceQueries(driver)

  override val favoritePerformanceQueries: FavoritePerformanceQueries = FavoritePerformanceQueries(driver)

  object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Raising this value sends files stored at a lower version through migrate, which then
    // requires every column listed in tables.
    override val version: Long
      get() = 6

    /**
     * Table name and its CREATE statement, in the version 6 layout.
     */
    val tables: List<Pair<String, String>> = listOf(
      "yearDataLocal" to """
          |CREATE TABLE IF NOT EXISTS yearDataLocal (
          |  id TEXT NOT NULL PRIMARY KEY,
          |  eventId TEXT NOT NULL,
          |  year INTEGER NOT NULL,
          |  stageList TEXT NOT NULL,
          |  tagColorList TEXT NOT NULL,
          |  dateList TEXT NOT NULL,
          |  mapUrl TEXT,
          |  directions TEXT,
          |  faqList TEXT NOT NULL,
          |  timeZoneId TEXT NOT NULL,
          |  version INTEGER NOT NULL,
          |  about TEXT NOT NULL,
          |  additionalContentList TEXT NOT NULL,
          |  isForcedSingleStageView INTEGER NOT NULL
          |)
          """.trimMargin(),
      "notificationMessageLocal" to """
          |CREATE TABLE IF NOT EXISTS notificationMessageLocal (
          |  id TEXT NOT NULL PRIMARY KEY,
          |  name TEXT NOT NULL,
          |  accountId TEXT NOT NULL,
          |  eventId TEXT NOT NULL,
          |  selectedMessageType TEXT NOT NULL,
          |  subject TEXT NOT NULL,
          |  body TEXT NOT NULL,
          |  additionalContent TEXT NOT NULL,
          |  timeSent TEXT NOT NULL,
          |  zoneId TEXT NOT NULL
          |)
          """.trimMargin(),
      "accountLocal" to """
          |CREATE TABLE IF NOT EXISTS accountLocal (
          |  accountId TEXT NOT NULL PRIMARY KEY,
          |  accountName TEXT NOT NULL,
          |  websiteUrl TEXT NOT NULL,
          |  storeUrl TEXT NOT NULL,
          |  supportEmail TEXT NOT NULL,
          |  bannerImageUrl TEXT NOT NULL,
          |  iconImageUrl TEXT NOT NULL,
          |  socialList TEXT NOT NULL,
          |  eventList TEXT NOT NULL,
          |  isCommunityEvent INTEGER NOT NULL
          |)
          """.trimMargin(),
      "artistLocal" to """
          |CREATE TABLE IF NOT EXISTS artistLocal (
          |  artistId TEXT NOT NULL PRIMARY KEY,
          |  eventId TEXT NOT NULL,
          |  year INTEGER NOT NULL,
          |  artistVersion INTEGER NOT NULL,
          |  artistName TEXT NOT NULL,
          |  genreList TEXT NOT NULL,
          |  socialList TEXT NOT NULL,
          |  description TEXT NOT NULL,
          |  artistImageUrl TEXT,
          |  imageWidth INTEGER NOT NULL,
          |  imageHeight INTEGER NOT NULL,
          |  performances TEXT NOT NULL,
          |  isLatestChangeNotifiable INTEGER NOT NULL
          |)
          """.trimMargin(),
      "currentVersionStateLocal" to """
          |CREATE TABLE IF NOT EXISTS currentVersionStateLocal (
          |  eventId TEXT NOT NULL,
          |  contentSource TEXT NOT NULL,
          |  yearDataVersion INTEGER NOT NULL,
          |  artistVersion INTEGER NOT NULL,
          |  currentArtistVersion TEXT NOT NULL,
          |  PRIMARY KEY (eventId, contentSource)
          |)
          """.trimMargin(),
      "publishedEventLocal" to """
          |CREATE TABLE IF NOT EXISTS publishedEventLocal (
          |  eventId TEXT NOT NULL PRIMARY KEY,
          |  accountId TEXT NOT NULL,
          |  publishedEvent TEXT NOT NULL
          |)
          """.trimMargin(),
      "myEventLocal" to """
          |CREATE TABLE IF NOT EXISTS myEventLocal (
          |  eventId TEXT NOT NULL PRIMARY KEY,
          |  accountId TEXT NOT NULL,
          |  eventName TEXT NOT NULL,
          |  timeAdded TEXT NOT NULL
          |)
          """.trimMargin(),
      "subscriptionTopicLocal" to """
          |CREATE TABLE IF NOT EXISTS subscriptionTopicLocal (
          |  topic TEXT NOT NULL PRIMARY KEY,
          |  eventId TEXT NOT NULL
          |)
          """.trimMargin(),
      "alarmLocal" to """
          |CREATE TABLE IF NOT EXISTS alarmLocal (
          |  performanceId TEXT NOT NULL PRIMARY KEY,
          |  eventId TEXT NOT NULL,
          |  alarmTime TEXT NOT NULL
          |)
          """.trimMargin(),
      "seenPerformanceLocal" to """
          |CREATE TABLE IF NOT EXISTS seenPerformanceLocal (
          |  performanceId TEXT NOT NULL PRIMARY KEY,
          |  eventId TEXT NOT NULL
          |)
          """.trimMargin(),
      "favoritePerformanceLocal" to """
          |CREATE TABLE IF NOT EXISTS favoritePerformanceLocal (
          |  performanceId TEXT NOT NULL PRIMARY KEY,
          |  eventId TEXT NOT NULL
          |)
          """.trimMargin(),
    )

    // CREATE TABLE IF NOT EXISTS makes this repeatable: tables already present are left untouched,
    // even if their columns differ, and only absent ones are made. A null identifier asks the
    // driver for a fresh statement rather than a cached one.
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      tables.forEach { (_, createStatement) -> driver.execute(null, createStatement, 0) }
      return QueryResult.Unit
    }

    /**
     * The step scripts of the older versions are not kept, so an upgrade creates what is missing
     * and then reads every column of every table: a table left in an older layout throws here, and
     * DatabaseMigrations answers that with a destructive reset.
     */
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // A downgrade or an equal version does nothing and leaves the tables as they are.
      if (oldVersion < newVersion) {
        // Tables added since the old version are created first, so the column check below cannot
        // fail on a table that is simply new.
        create(driver)
        // Column names come from the CREATE text itself. For currentVersionStateLocal, dropping
        // the header and closing lines leaves six lines; the first word of each gives eventId,
        // contentSource, yearDataVersion, artistVersion, currentArtistVersion and PRIMARY, and
        // PRIMARY is then filtered out. This relies on one column definition per line.
        tables.forEach { (table, createStatement) ->
          val columns = createStatement.lines().drop(1).dropLast(1).map { it.trim().substringBefore(' ') }
            .filterNot { it == "PRIMARY" }
          // LIMIT 0 returns no rows, but SQLite still has to prepare the statement, and preparing
          // fails if any named column is missing. For example, SELECT eventId, ...,
          // currentArtistVersion FROM currentVersionStateLocal LIMIT 0 fails against a table
          // without currentArtistVersion.
          driver.executeQuery(null, "SELECT ${columns.joinToString()} FROM $table LIMIT 0", { QueryResult.Unit }, 0)
        }
        // Callbacks run after the check, in the order given, for each afterVersion from oldVersion
        // up to but not including newVersion. Going from 4 to 6 runs those registered after 4 and
        // after 5.
        callbacks.filter { it.afterVersion in oldVersion until newVersion }.forEach { it.block(driver) }
      }
      return QueryResult.Unit
    }
  }
}
