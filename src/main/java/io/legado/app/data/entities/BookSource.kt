package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A book source (a web site described by rules). Only the stored columns live here; the rules and
 * scripts come with the jobs that run them.
 */
@Entity(tableName = "book_sources")
data class BookSource(
    @PrimaryKey
    var bookSourceUrl: String = "",
    var bookSourceName: String = "",
    var bookSourceGroup: String? = null,
    var customOrder: Int = 0,
    var enabled: Boolean = true,
    var enabledExplore: Boolean = true,
    var exploreUrl: String? = null,
    var enabledCookieJar: Boolean? = false,
    var variableComment: String? = null,
    var enabledReview: Boolean? = null,
    var ruleReview: String? = null,
)
