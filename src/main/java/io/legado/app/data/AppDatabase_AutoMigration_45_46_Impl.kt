/*
 * Moves the Room database schema from version 45 to 46 without running any SQL statements.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_45_46_Impl : Migration(45, 46) {
    override fun migrate(connection: SQLiteConnection) {
    }
}
