/*
 * Moves the schema from version 55 to 56 without changing any table.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_55_56_Impl : Migration(55, 56) {
    override fun migrate(connection: SQLiteConnection) {
    }
}
