package io.legado.app.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * An article fetched from an RSS source page (sort). read is filled from rssReadRecords on reads.
 */
@Entity(tableName = "rssArticles", primaryKeys = ["origin", "link", "sort"])
data class RssArticle(
    var origin: String = "",
    var sort: String = "",
    var title: String = "",
    var order: Long = 0,
    var link: String = "",
    var pubDate: String? = null,
    var description: String? = null,
    var content: String? = null,
    var image: String? = null,
    @ColumnInfo(defaultValue = "默认分组")
    var group: String = "默认分组",
    var read: Boolean = false,
    var variable: String? = null,
    var type: Int = 0,
    var durPos: Int = 0,
)
