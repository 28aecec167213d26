package io.legado.app.ui.rss.article

import android.util.Xml
import com.script.rhino.RhinoContext
import io.legado.app.data.appDb
import io.legado.app.data.entities.RssArticle
import io.legado.app.data.entities.RssSource
import io.legado.app.help.http.newCallResponseBody
import io.legado.app.help.http.okHttpClient
import io.legado.app.model.analyzeRule.AnalyzeRule
import kotlin.coroutines.coroutineContext
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * The articles of an RSS source: its page fetched from the source's URL and read by the source's
 * rules, or as a feed (RSS 2.0 items or Atom entries) when it has no list rule; stored, newest
 * fetch first, in place of the page's earlier articles.
 */
object RssArticles {

    /** Fetches and stores the feed of [source] under [sort]; the number of articles. */
    suspend fun load(source: RssSource, sort: String = ""): Int {
        val xml = okHttpClient.newCallResponseBody { url(source.sourceUrl) }.use { it.string() }
        val articles = if (source.ruleArticles.isNullOrBlank()) parse(xml, source.sourceUrl, sort)
        else RhinoContext.withCoroutineContext(coroutineContext) { parseByRules(xml, source, sort) }
        val base = System.currentTimeMillis()
        articles.forEachIndexed { index, article -> article.order = base - index }
        appDb.rssArticleDao.insert(*articles.toTypedArray())
        appDb.rssArticleDao.clearOld(source.sourceUrl, sort, base - articles.size + 1)
        return articles.size
    }

    /** The entries that the source's list rule selects, each read by its field rules. */
    private fun parseByRules(page: String, source: RssSource, sort: String): List<RssArticle> {
        val analyzer = AnalyzeRule(page, source.sourceUrl)
        return analyzer.getElements(source.ruleArticles!!).map { element ->
            fun read(rule: String?, isUrl: Boolean = false) = analyzer.getString(rule, element, isUrl).ifEmpty { null }
            RssArticle(
                origin = source.sourceUrl, sort = sort, title = read(source.ruleTitle).orEmpty(),
                link = read(source.ruleLink, true).orEmpty(), pubDate = read(source.rulePubDate),
                description = read(source.ruleDescription), image = read(source.ruleImage, true),
            )
        }.filter { it.link.isNotBlank() }
    }

    /** The items of a feed, in the feed's order. */
    fun parse(xml: String, origin: String, sort: String): List<RssArticle> {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(StringReader(xml))
        val articles = mutableListOf<RssArticle>()
        var article: RssArticle? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.END_TAG && parser.name in ITEM_TAGS) {
                article?.takeIf { it.link.isNotBlank() }?.let { articles += it }
                article = null
            }
            if (parser.eventType != XmlPullParser.START_TAG) continue
            val name = parser.name
            if (name in ITEM_TAGS) {
                article = RssArticle(origin = origin, sort = sort)
                continue
            }
            val current = article ?: continue
            when (name) {
                "title" -> current.title = parser.nextText().trim()
                "link" -> parser.getAttributeValue(null, "href")?.let { href ->
                    val rel = parser.getAttributeValue(null, "rel")
                    if (rel == null || rel == "alternate" || current.link.isBlank()) current.link = href
                }
                    ?: run { current.link = parser.nextText().trim() }
                "description", "summary" -> current.description = parser.nextText().trim()
                "content:encoded", "content" -> current.content = parser.nextText().trim()
                "pubDate", "published", "updated" -> if (current.pubDate == null) current.pubDate = parser.nextText().trim()
                "enclosure", "media:content", "media:thumbnail" -> current.image = current.image ?: parser.getAttributeValue(null, "url")
            }
        }
        return articles
    }

    private val ITEM_TAGS = setOf("item", "entry")
}
