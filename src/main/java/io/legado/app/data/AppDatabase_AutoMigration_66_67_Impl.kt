/*
 * Upgrades the schema from 66 to 67 by adding three columns to searchBooks: one nullable text
 * column and two required integers.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_66_67_Impl : Migration(66, 67) {
    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE `searchBooks` ADD COLUMN `chapterWordCountText` TEXT DEFAULT NULL")
        // The two NOT NULL integer columns need a default when SQLite adds them, so -1 is written
        // into every existing search result.
        connection.execSQL("ALTER TABLE `searchBooks` ADD COLUMN `chapterWordCount` INTEGER NOT NULL DEFAULT -1")
        connection.execSQL("ALTER TABLE `searchBooks` ADD COLUMN `respondTime` INTEGER NOT NULL DEFAULT -1")
    }
}
