/*
 * Upgrades the schema from 65 to 66 by adding a nullable jsLib text column to httpTTS.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_65_66_Impl : Migration(65, 66) {
    override fun migrate(connection: SQLiteConnection) {
        // Existing httpTTS rows hold NULL in jsLib.
        connection.execSQL("ALTER TABLE `httpTTS` ADD COLUMN `jsLib` TEXT DEFAULT NULL")
    }
}
