package data

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.evdevio.database.LiveDatabase
import com.evdevio.database.LiveDatabaseImpl
import com.russhwolf.settings.PreferencesSettings
import di.createLogger
import java.io.File
import java.nio.file.Files
import java.util.prefs.Preferences
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

class DatabaseMigrationsTest {

    private val folder: File = Files.createTempDirectory("migrations").toFile()
    /**
     * The node name carries the temp folder's unique name, so the migration key read here belongs
     * to this instance alone.
     */
    private val preferences = Preferences.userRoot().node("festival-test-${folder.name}")
    private val settings = PreferencesSettings(preferences)
    private val key = "databaseVersionLive"
    private val driver: SqlDriver = JdbcSqliteDriver("jdbc:sqlite:${File(folder, "live.db").path}")

    @AfterTest
    fun cleanUp() {
        // The driver is closed first so that the SQLite file is released before the folder holding
        // it is deleted.
        driver.close()
        preferences.removeNode()
        folder.deleteRecursively()
    }

    private fun migrate() = DatabaseMigrations.databaseMigration(key, driver, settings, createLogger())

    private fun pragma(): Long = driver.executeQuery(null, "PRAGMA user_version", { cursor ->
        QueryResult.Value(if (cursor.next().value) cursor.getLong(0)!! else -1L)
    }, 0).value

    /**
     * The table name is spliced into the SQL text, so callers pass schema names or literals only.
     */
    private fun count(table: String): Long = driver.executeQuery(null, "SELECT count(*) FROM $table", { cursor ->
        cursor.next()
        QueryResult.Value(cursor.getLong(0)!!)
    }, 0).value

    /**
     * The fourteen positional values follow yearDataLocal's column order in the current schema;
     * the twelfth, 'About', is read back later as the about column.
     */
    private fun insertFestivalRow() = driver.execute(
        null,
        "INSERT INTO yearDataLocal VALUES ('y1', 'e1', 2026, '[]', '[]', '[]', NULL, NULL, '[]', 'UTC', 3, 'About', '[]', 0)",
        0
    )

    @Test
    fun freshFileGetsTheCurrentSchemaAndTheMigratedKey() {
        migrate()

        assertEquals(6, pragma())
        // The key ends at 2 whether it started absent, as here, or at 1, as in the legacy case.
        assertEquals(2, settings.getInt(key, 0))
        LiveDatabaseImpl.Schema.tables.forEach { (table, _) -> assertEquals(0, count(table)) }
    }

    @Test
    fun legacyVersionOneFileKeepsItsRowsAndMovesToPragmaSix() {
        LiveDatabase.Schema.create(driver)
        insertFestivalRow()
        settings.putInt(key, 1)

        migrate()

        assertEquals(6, pragma())
        assertEquals(2, settings.getInt(key, 0))
        // The row inserted before migrate survives it.
        assertEquals("About", LiveDatabase(driver).yearDataQueries.select("y1").executeAsOne().about)
    }

    @Test
    fun migratedKeyWithPragmaZeroIsResetToTheCurrentSchema() {
        driver.execute(null, "CREATE TABLE yearDataLocal (id TEXT NOT NULL PRIMARY KEY)", 0)
        settings.putInt(key, 2)

        migrate()

        assertEquals(6, pragma())
        insertFestivalRow()
        assertEquals(1, count("yearDataLocal"))
    }

    @Test
    fun downgradeIsDestructivelyResetToPragmaSix() {
        LiveDatabase.Schema.create(driver)
        insertFestivalRow()
        driver.execute(null, "PRAGMA user_version = 9", 0)
        settings.putInt(key, 2)

        migrate()

        assertEquals(6, pragma())
        // The row inserted before migrate is gone, so this case wipes data rather than keeping it.
        assertEquals(0, count("yearDataLocal"))
    }

    @Test
    fun failingMigrateFallsBackToADestructiveReset() {
        // An older layout of the table lacks most columns, so bringing it to version 6 throws.
        driver.execute(null, "CREATE TABLE yearDataLocal (id TEXT NOT NULL PRIMARY KEY, eventId TEXT NOT NULL)", 0)
        driver.execute(null, "INSERT INTO yearDataLocal VALUES ('old', 'e0')", 0)
        settings.putInt(key, 1)

        migrate()

        assertEquals(6, pragma())
        insertFestivalRow()
        // Only the row inserted after migrate is listed, so the 'old' row went with the reset.
        assertEquals(listOf("y1"), LiveDatabase(driver).yearDataQueries.selectAll().executeAsList().map { it.id })
    }
}
