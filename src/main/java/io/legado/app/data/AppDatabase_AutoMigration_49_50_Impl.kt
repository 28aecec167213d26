/*
 * Upgrades the schema from 49 to 50 by adding a nullable variableComment text column to
 * book_sources and rssSources.
 */
package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("ClassName", "DEPRECATION")
class AppDatabase_AutoMigration_49_50_Impl : Migration(49, 50) {
    override fun migrate(connection: SQLiteConnection) {
        // Every existing row gets NULL, which the nullable column allows.
        connection.execSQL("ALTER TABLE `book_sources` ADD COLUMN `variableComment` TEXT DEFAULT NULL")
        connection.execSQL("ALTER TABLE `rssSources` ADD COLUMN `variableComment` TEXT DEFAULT NULL")
    }
}
