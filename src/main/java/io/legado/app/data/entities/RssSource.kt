package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An RSS (or web page) source. Only the stored columns live here.
 */
@Entity(tableName = "rssSources")
data class RssSource(
    @PrimaryKey
    var sourceUrl: String = "",
    var sourceName: String = "",
    var sourceGroup: String? = null,
    var sourceComment: String? = null,
    var enabled: Boolean = true,
    var customOrder: Int = 0,
    var loginUrl: String? = null,
    var type: Int = 0,
    var enabledCookieJar: Boolean? = false,
    var variableComment: String? = null,
    var injectJs: String? = null,
    var shouldOverrideUrlLoading: String? = null,
    /** The rules that read the article list from the page; without ruleArticles the page is an RSS/Atom feed. */
    var ruleArticles: String? = null,
    var ruleTitle: String? = null,
    var ruleLink: String? = null,
    var rulePubDate: String? = null,
    var ruleDescription: String? = null,
    var ruleImage: String? = null,
)
