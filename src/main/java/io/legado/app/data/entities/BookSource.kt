/*
 * Room entity for a row of book_sources that also serves as a BaseSource. getTag and getKey supply
 * the name and the URL that BaseSource uses, and the URL becomes baseUrl in the source's scripts.
 * The variable property has no backing field. Instead, it reads and writes a cache row keyed by
 * the source URL, so each get or set goes to the database.
 */
package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import io.legado.app.data.entities.rule.BookInfoRule
import io.legado.app.data.entities.rule.ContentRule
import io.legado.app.data.entities.rule.ExploreRule
import io.legado.app.data.entities.rule.SearchRule
import io.legado.app.data.entities.rule.TocRule

/**
 * A book source: a web site described by URL templates and rules that read its pages.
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
    override var enabledCookieJar: Boolean? = false,
    var variableComment: String? = null,
    var enabledReview: Boolean? = null,
    var ruleReview: String? = null,
    var bookSourceType: Int = 0,
    var bookUrlPattern: String? = null,
    var bookSourceComment: String? = null,
    override var header: String? = null,
    override var loginUrl: String? = null,
    override var loginUi: String? = null,
    override var jsLib: String? = null,
    override var concurrentRate: String? = null,
    var lastUpdateTime: Long = 0,
    var respondTime: Long = 180000L,
    var weight: Int = 0,
    var searchUrl: String? = null,
    var ruleExplore: ExploreRule? = null,
    var ruleSearch: SearchRule? = null,
    var ruleBookInfo: BookInfoRule? = null,
    var ruleToc: TocRule? = null,
    var ruleContent: ContentRule? = null,
) : BaseSource {

    override fun getTag(): String = bookSourceName

    /**
     * The URL is the primary key and also the baseUrl bound when the source's scripts run.
     */
    override fun getKey(): String = bookSourceUrl

    /** The variable the user set for the source (its variable dialog), kept in the cache table. */
    var variable: String?
        get() = io.legado.app.data.appDb.cacheDao.get("sourceVariable_$bookSourceUrl")?.value
        set(value) {
            // Setting null deletes the cache row instead of storing null. A stored value gets the
            // default deadline 0, which never expires.
            if (value == null) io.legado.app.data.appDb.cacheDao.delete("sourceVariable_$bookSourceUrl")
            else io.legado.app.data.appDb.cacheDao.insert(Cache("sourceVariable_$bookSourceUrl", value))
        }
}
