/*
 * Upgrades the schema from 71 to 72 by adding a required group text column to rssArticles and
 * rssStars.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_71_72_Impl : Migration(71, 72) {
    override fun migrate(connection: SQLiteConnection) {
        // The backticks let the SQL keyword group serve as a column name, and NOT NULL requires
        // the fixed text literal shown as the value for existing rows.
        connection.execSQL("ALTER TABLE `rssArticles` ADD COLUMN `group` TEXT NOT NULL DEFAULT '默认分组'")
        connection.execSQL("ALTER TABLE `rssStars` ADD COLUMN `group` TEXT NOT NULL DEFAULT '默认分组'")
    }
}
