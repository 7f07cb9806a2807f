package data

import app.cash.sqldelight.db.SqlDriver
import com.evdevio.database.LiveDatabase
import com.evdevio.database.LiveDatabaseImpl

/**
 * Drops every table of the schema and creates the current schema empty.
 */
object DestructiveMigrationSchema0To1 {

    @Suppress("UNUSED_PARAMETER")
    fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
        LiveDatabaseImpl.Schema.tables.forEach { (table, _) -> driver.execute(null, "DROP TABLE IF EXISTS $table", 0) }
        LiveDatabase.Schema.create(driver)
    }
}
