/*
 * Opens SQLite databases over JDBC, each a file in dataFolder, which is created if missing on
 * every read. Live, draft and demo data get separate files, so one never overwrites another.
 */
package di

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.io.File

/**
 * The folder that holds the app's files: the system property festival.dataDir, else
 * ~/.festival-organizer.
 */
val dataFolder: File
    get() = File(System.getProperty("festival.dataDir") ?: File(System.getProperty("user.home"), ".festival-organizer").path)
        .apply { mkdirs() }

private fun sqliteDriver(fileName: String): SqlDriver = JdbcSqliteDriver("jdbc:sqlite:${File(dataFolder, fileName).path}")

fun createSqlDriver(): SqlDriver = sqliteDriver("live.db")

fun createDraftSqlDriver(): SqlDriver = sqliteDriver("draft.db")

fun createDemoSqlDriver(): SqlDriver = sqliteDriver("demo.db")
