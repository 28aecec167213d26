/*
 * Upgrades the schema from 67 to 68 by adding a nullable excludeScope text column to
 * replace_rules.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_67_68_Impl : Migration(67, 68) {
    override fun migrate(connection: SQLiteConnection) {
        // Existing replace rules get NULL in excludeScope.
        connection.execSQL("ALTER TABLE `replace_rules` ADD COLUMN `excludeScope` TEXT DEFAULT NULL")
    }
}
