package io.legado.app.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A favourite RSS article, kept in a group.
 */
@Entity(tableName = "rssStars", primaryKeys = ["origin", "link"])
data class RssStar(
    var origin: String = "",
    var sort: String = "",
    var title: String = "",
    var starTime: Long = 0,
    var link: String = "",
    var pubDate: String? = null,
    var description: String? = null,
    var content: String? = null,
    var image: String? = null,
    @ColumnInfo(defaultValue = "默认分组")
    var group: String = "默认分组",
    var variable: String? = null,
    var type: Int = 0,
    var durPos: Int = 0,
)
