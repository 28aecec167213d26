/*
 * Upgrades the schema from 70 to 71 by adding a required syncTime integer column to books.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_70_71_Impl : Migration(70, 71) {
    override fun migrate(connection: SQLiteConnection) {
        // NOT NULL needs a default, so every existing book gets syncTime 0.
        connection.execSQL("ALTER TABLE `books` ADD COLUMN `syncTime` INTEGER NOT NULL DEFAULT 0")
    }
}
