package data

import app.cash.sqldelight.db.SqlDriver

import com.russhwolf.settings.Settings
import com.russhwolf.settings.set
import com.evdevio.database.LiveDatabase

import di.MultiLogger

object DatabaseMigrations {

    @Suppress("OPT_IN_USAGE")
    fun databaseMigration(
        key: String,
        driver: SqlDriver,
        settings: Settings,
        logger: MultiLogger
    ) {
        // A missing setting reads as 0, which sends the device into the first, destructive branch.
        val startingLegacyDatabaseVersion = settings.getInt(key, 0)
        val migratedLegacyDatabaseVersion = 2
        var startPragmaVersion = getPragmaVersion(driver)

        //Set to final database version once complete
        val currentPragmaVersion = 6L
        if (startingLegacyDatabaseVersion == 0) {
            logger.i("Legacy Database Version is 0, doing destructive migration")
            DestructiveMigrationSchema0To1.migrate(driver, 0, 1)
            setPragmaVersion(currentPragmaVersion, driver, logger)
            startPragmaVersion = getPragmaVersion(driver)
            settings[key] = migratedLegacyDatabaseVersion
        }
        if (startingLegacyDatabaseVersion == 1 && startPragmaVersion == 0) {
            logger.i("Initial Legacy Upgraded Users Migrating To New Pragma Versioning")
            setPragmaVersion(1, driver, logger)
            startPragmaVersion = getPragmaVersion(driver)
            settings[key] = migratedLegacyDatabaseVersion
        }

        if (startingLegacyDatabaseVersion == migratedLegacyDatabaseVersion && startPragmaVersion == 0) {
            logger.e("Database was deleted or app downgraded and upgraded, marking as up to date and performing migration")
            DestructiveMigrationSchema0To1.migrate(driver, 0, 1)
            setPragmaVersion(currentPragmaVersion, driver, logger)
            startPragmaVersion = getPragmaVersion(driver)
        }

        if (startPragmaVersion > currentPragmaVersion) {
            logger.e("Downgrade Detected - Destructive Reset")
            DestructiveMigrationSchema0To1.migrate(driver, 0, 1)
            setPragmaVersion(currentPragmaVersion, driver, logger)
            settings[key] = migratedLegacyDatabaseVersion
        }

        logger.i("Pragma Version $startPragmaVersion to $currentPragmaVersion")


        try {
            LiveDatabase.Schema.migrate(driver, startPragmaVersion.toLong(), currentPragmaVersion)
        } catch (e: Exception) {
            logger.e(
                "DATABASE MIGRATION FAILED, DESTRUCTIVE MIGRATION TO AVOID CRASH ON LAUNCH",
                throwable = e
            )
            DestructiveMigrationSchema0To1.migrate(driver, 0, 1)
        }

        if (startPragmaVersion < currentPragmaVersion) {
            setPragmaVersion(currentPragmaVersion, driver, logger)
        }

    }

    private fun setPragmaVersion(
        version: Long,
        driver: SqlDriver,
        logger: MultiLogger
    ) {
        logger.i("Updating PRAGMA Version To $version")
        driver.execute(null, "PRAGMA user_version = $version", 0)

    }

    @Suppress("OPT_IN_USAGE")
    private fun getPragmaVersion(driver: SqlDriver): Int {
        // Reads column 0 of the first row; no row or a null value yields 0, and the Long is
        // narrowed to Int.
        return driver.executeQuery(null, "PRAGMA user_version", { cursor ->
            return@executeQuery app.cash.sqldelight.db.QueryResult.Value(
                if (cursor.next().value) {
                    cursor.getLong(0)?.toInt() ?: 0
                } else {
                    0
                }
            )
        }, 0).value
    }

}
