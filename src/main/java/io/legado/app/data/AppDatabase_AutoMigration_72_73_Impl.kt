package io.legado.app.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/** The rules that read an RSS source's article list from its page join rssSources as columns. */
@Suppress("ClassName")
class AppDatabase_AutoMigration_72_73_Impl : Migration(72, 73) {
    override fun migrate(connection: SQLiteConnection) {
        listOf("ruleArticles", "ruleTitle", "ruleLink", "rulePubDate", "ruleDescription", "ruleImage").forEach {
            connection.execSQL("ALTER TABLE `rssSources` ADD COLUMN `$it` TEXT DEFAULT NULL")
        }
    }
}
