/*
 * Upgrades the schema from 57 to 58 by adding a required bookSort integer column to book_groups.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_57_58_Impl : Migration(57, 58) {
    override fun migrate(connection: SQLiteConnection) {
        // The column is NOT NULL, so SQLite needs the default, and every existing group gets -1.
        connection.execSQL("ALTER TABLE `book_groups` ADD COLUMN `bookSort` INTEGER NOT NULL DEFAULT -1")
    }
}
