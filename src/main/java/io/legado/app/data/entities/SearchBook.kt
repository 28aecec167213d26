package io.legado.app.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached search or discovery result. The constructor order is the one the DAO code passes
 * positionally.
 */
@Entity(tableName = "searchBooks")
data class SearchBook(
    @PrimaryKey
    var bookUrl: String = "",
    var origin: String = "",
    var originName: String = "",
    var type: Int = 0,
    var name: String = "",
    var author: String = "",
    var kind: String? = null,
    var coverUrl: String? = null,
    var intro: String? = null,
    var wordCount: String? = null,
    var latestChapterTitle: String? = null,
    var tocUrl: String = "",
    var time: Long = System.currentTimeMillis(),
    var variable: String? = null,
    var originOrder: Int = 0,
    var chapterWordCountText: String? = null,
    @ColumnInfo(defaultValue = "-1")
    var chapterWordCount: Int = -1,
    @ColumnInfo(defaultValue = "-1")
    var respondTime: Int = -1,
)
