/*
 * Upgrades the schema from 52 to 53 by adding two nullable columns to book_sources, an integer and
 * a text.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_52_53_Impl : Migration(52, 53) {
    override fun migrate(connection: SQLiteConnection) {
        // Both columns allow NULL and start as NULL for existing sources, so the two statements
        // can run in either order.
        connection.execSQL("ALTER TABLE `book_sources` ADD COLUMN `enabledReview` INTEGER DEFAULT NULL")
        connection.execSQL("ALTER TABLE `book_sources` ADD COLUMN `ruleReview` TEXT DEFAULT NULL")
    }
}
