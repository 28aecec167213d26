package io.legado.app.model.webBook

import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.data.entities.rule.BookListRule
import io.legado.app.exception.NoStackTraceException
import io.legado.app.help.webView.WebViewPool
import io.legado.app.model.Debug
import io.legado.app.model.analyzeRule.AnalyzeRule
import io.legado.app.model.analyzeRule.AnalyzeUrl

/**
 * A source's web site: search it, open a discovery page of it.
 */
object WebBook {

    /** The books a search for [key] finds on [page]. */
    suspend fun searchBookAwait(bookSource: BookSource, key: String, page: Int? = 1): ArrayList<SearchBook> {
        val searchUrl = bookSource.searchUrl?.takeIf { it.isNotBlank() }
            ?: throw NoStackTraceException("${bookSource.bookSourceName}: no search URL")
        val analyzeUrl = AnalyzeUrl(searchUrl, key, page, source = bookSource)
        Debug.log(bookSource.bookSourceUrl, "search ${analyzeUrl.url}")
        val response = analyzeUrl.getStrResponseAwait()
        return analyzeBookList(bookSource, bookSource.ruleSearch, response.body, response.url)
    }

    /**
     * The books of the discovery page [url] at [page]. Pages are fetched directly; [scope] names
     * the browser views a page that needs one would use.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun exploreBookAwait(
        bookSource: BookSource,
        url: String,
        page: Int? = 1,
        scope: WebViewPool.Scope? = null,
    ): ArrayList<SearchBook> {
        val analyzeUrl = AnalyzeUrl(url, page = page, source = bookSource)
        Debug.log(bookSource.bookSourceUrl, "explore ${analyzeUrl.url}")
        val response = analyzeUrl.getStrResponseAwait()
        return analyzeBookList(bookSource, bookSource.ruleExplore ?: bookSource.ruleSearch, response.body, response.url)
    }

    /** Reads the entries of a list page; an entry without a name is left out. */
    private fun analyzeBookList(
        bookSource: BookSource,
        rule: BookListRule?,
        body: String,
        baseUrl: String,
    ): ArrayList<SearchBook> {
        rule?.bookList?.takeIf { it.isNotBlank() } ?: throw NoStackTraceException("${bookSource.bookSourceName}: no list rule")
        val analyzer = AnalyzeRule(body, baseUrl, bookSource)
        val books = arrayListOf<SearchBook>()
        analyzer.getElements(rule.bookList!!).forEach { element ->
            val name = analyzer.getString(rule.name, element)
            if (name.isEmpty()) return@forEach
            val bookUrl = analyzer.getString(rule.bookUrl, element, true).ifEmpty { baseUrl }
            books += SearchBook(
                bookUrl = bookUrl,
                origin = bookSource.bookSourceUrl,
                originName = bookSource.bookSourceName,
                type = bookSource.bookSourceType,
                name = name,
                author = analyzer.getString(rule.author, element),
                kind = analyzer.getString(rule.kind, element).ifEmpty { null },
                coverUrl = analyzer.getString(rule.coverUrl, element, true).ifEmpty { null },
                intro = analyzer.getString(rule.intro, element).ifEmpty { null },
                wordCount = analyzer.getString(rule.wordCount, element).ifEmpty { null },
                latestChapterTitle = analyzer.getString(rule.lastChapter, element).ifEmpty { null },
                tocUrl = bookUrl,
                originOrder = bookSource.customOrder,
            )
        }
        Debug.log(bookSource.bookSourceUrl, "${books.size} books")
        return books
    }
}
