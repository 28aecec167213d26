/*
 * Holds a light per-book row for update checks, with derived flags for local origin and for unread
 * chapters. The unread count honours simulated reading when the book's read config enables it and
 * has a start date.
 */
package io.legado.app.data.dao

import io.legado.app.constant.BookType
import io.legado.app.data.entities.Book
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.max
import kotlin.math.min

data class BookUpdateInfo(
    val bookUrl: String,
    val origin: String,
    val type: Int,
    val totalChapterNum: Int,
    val durChapterIndex: Int,
    val readConfig: Book.ReadConfig?,
) {

    /**
     * When type is 0 the origin string decides; otherwise the result is (type and BookType.local)
     * > 0.
     */
    val isLocal: Boolean
        get() = if (type == 0) {
            origin == "loc_book" || origin.startsWith("webDav::")
        } else {
            type and BookType.local > 0
        }

    /**
     * Falls back to total - index - 1, floored at 0, e.g. 100 chapters at index 9 gives 90.
     */
    val unreadChapterNum: Int
        get() {
            val readConfig = readConfig
                ?: return max(totalChapterNum - durChapterIndex - 1, 0)
            if (!readConfig.readSimulating) {
                return max(totalChapterNum - durChapterIndex - 1, 0)
            }
            val startDate = readConfig.startDate
                ?: return max(totalChapterNum - durChapterIndex - 1, 0)
            // Start day counts as day 1, so starting three days ago gives 4.
            val startDay = ChronoUnit.DAYS.between(
                startDate,
                LocalDate.now()
            ).toInt() + 1
            val readSimulatingChapter = max(
                0,
                (readConfig.startChapter ?: 0) + startDay * readConfig.dailyChapters
            )
            // Example: startChapter 0, dailyChapters 5, day 4 unlocks 20 (capped at total); at
            // index 9 that leaves 10.
            return max(min(totalChapterNum, readSimulatingChapter) - durChapterIndex - 1, 0)
        }

}
