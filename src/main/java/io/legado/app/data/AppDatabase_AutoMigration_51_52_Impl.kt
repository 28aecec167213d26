/*
 * Upgrades the schema from 51 to 52 by adding a nullable example text column to txtTocRules.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_51_52_Impl : Migration(51, 52) {
    override fun migrate(connection: SQLiteConnection) {
        // Rows that already exist hold NULL until the column is written.
        connection.execSQL("ALTER TABLE `txtTocRules` ADD COLUMN `example` TEXT DEFAULT NULL")
    }
}
