/*
 * Upgrades the schema from 48 to 49 by adding the same nullable enabledCookieJar integer column to
 * three source tables, one ALTER statement per table.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_48_49_Impl : Migration(48, 49) {
    override fun migrate(connection: SQLiteConnection) {
        // The column allows NULL, but existing rows read 0 because of the default.
        connection.execSQL("ALTER TABLE `book_sources` ADD COLUMN `enabledCookieJar` INTEGER DEFAULT 0")
        connection.execSQL("ALTER TABLE `rssSources` ADD COLUMN `enabledCookieJar` INTEGER DEFAULT 0")
        connection.execSQL("ALTER TABLE `httpTTS` ADD COLUMN `enabledCookieJar` INTEGER DEFAULT 0")
    }
}
