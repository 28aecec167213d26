/*
 * Upgrades the schema from 69 to 70 by adding a nullable shouldOverrideUrlLoading text column to
 * rssSources.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_69_70_Impl : Migration(69, 70) {
    override fun migrate(connection: SQLiteConnection) {
        // Existing sources hold NULL in the new column.
        connection.execSQL("ALTER TABLE `rssSources` ADD COLUMN `shouldOverrideUrlLoading` TEXT DEFAULT NULL")
    }
}
