/*
 * Upgrades the database from schema version 46 to 47 by adding one integer column to
 * replace_rules.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_46_47_Impl : Migration(46, 47) {
    override fun migrate(connection: SQLiteConnection) {
        // SQLite needs a default to add a NOT NULL column, so every existing rule is filled with
        // 3000.
        connection.execSQL("ALTER TABLE `replace_rules` ADD COLUMN `timeoutMillisecond` INTEGER NOT NULL DEFAULT 3000")
    }
}
