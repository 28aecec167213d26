/*
 * Moves the schema from version 68 to 69 without running any SQL.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_68_69_Impl : Migration(68, 69) {
    override fun migrate(connection: SQLiteConnection) {
    }
}
