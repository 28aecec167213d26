package io.legado.app.ui.about

import androidx.compose.ui.graphics.Color
import io.legado.app.data.entities.Book
import java.time.LocalDate

/** One day's reading time; the date's toString() ("2024-05-01") is its key in the database. */
data class DailyReadSummary(val date: LocalDate, val readTime: Long)

/** A book of the reading history. */
data class RecentReadBook(val book: Book)

/** A book's total reading time; [displayName] is the book name the time is kept under. */
data class ReadRecordRankItem(val displayName: String, val readTime: Long)

/** A rank row as shown: place, name and the formatted time. */
data class ReadRecordRankUi(val item: ReadRecordRankItem, val rank: Int, val readTimeText: String)

/** What the widget keeps of a recently read book, so that it shows it without the database. */
data class ReadRecentVisualSnapshot(
    val bookUrl: String,
    val name: String,
    val author: String,
    val coverUrl: String?,
    val origin: String,
)

/** A recent cover: the shelf's book when it is still there, and the widget's snapshot of it. */
data class ReadRecentVisualItem(val book: Book?, val snapshot: ReadRecentVisualSnapshot)

/** The colours of the reading-record rows. */
data class ReadRecordThemeColors(
    val primaryText: Color,
    val secondaryText: Color,
    val accent: Color,
    val divider: Color,
)

/** The components of the reading-record page, each on or off and in the user's order. */
enum class ReadRecordComponentType(val title: String) {
    GOAL_CARD("阅读目标"),
    OVERVIEW("阅读概览"),
    HEATMAP("阅读热力图"),
    RECENT_COVERS("最近阅读封面"),
    RECENT_BOOKS("最近阅读"),
    READ_RANK("阅读排行"),
    DAILY_RECORDS("每日记录");

    companion object {
        fun fromKey(key: String?): ReadRecordComponentType? = entries.firstOrNull { it.name == key }
    }
}
