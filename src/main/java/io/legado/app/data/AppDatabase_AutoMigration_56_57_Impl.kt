/*
 * Upgrades the schema from 56 to 57 by adding a nullable injectJs text column to rssSources.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_56_57_Impl : Migration(56, 57) {
    override fun migrate(connection: SQLiteConnection) {
        // Existing RSS sources get NULL in the new column.
        connection.execSQL("ALTER TABLE `rssSources` ADD COLUMN `injectJs` TEXT DEFAULT NULL")
    }
}
