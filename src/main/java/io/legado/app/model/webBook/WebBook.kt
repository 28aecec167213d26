/*
 * Runs a source's rules against its web pages. Each call builds an AnalyzeUrl (which may run
 * source scripts), fetches the text, and reads it with AnalyzeRule, putting both script steps
 * under the caller's job through underJob. Search and discovery share analyzeBookList. The TOC and
 * content readers follow a next-page rule in a loop that stops at an empty or already seen URL.
 * Missing rules and empty results throw NoStackTraceException.
 */
package io.legado.app.model.webBook

import com.script.rhino.RhinoContext
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.data.entities.rule.BookListRule
import io.legado.app.exception.NoStackTraceException
import io.legado.app.help.webView.WebViewPool
import io.legado.app.model.Debug
import io.legado.app.model.analyzeRule.AnalyzeRule
import io.legado.app.model.analyzeRule.AnalyzeUrl
import kotlin.coroutines.coroutineContext

/**
 * A source's web site: search it, open a discovery page of it, read a book's info, its TOC and
 * its chapters.
 */
object WebBook {

    /** The books a search for [key] finds on [page]. */
    suspend fun searchBookAwait(bookSource: BookSource, key: String, page: Int? = 1): ArrayList<SearchBook> {
        val searchUrl = bookSource.searchUrl?.takeIf { it.isNotBlank() }
            ?: throw NoStackTraceException("${bookSource.bookSourceName}: no search URL")
        // The search key and page fill the URL template's {{key}} and {{page}} placeholders.
        val analyzeUrl = underJob { AnalyzeUrl(searchUrl, key, page, source = bookSource) }
        Debug.log(bookSource.bookSourceUrl, "search ${analyzeUrl.url}")
        val response = analyzeUrl.getStrResponseAwait()
        return underJob { analyzeBookList(bookSource, bookSource.ruleSearch, response.body, response.url) }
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
        val analyzeUrl = underJob { AnalyzeUrl(url, page = page, source = bookSource) }
        Debug.log(bookSource.bookSourceUrl, "explore ${analyzeUrl.url}")
        val response = analyzeUrl.getStrResponseAwait()
        // With no discovery rules, the search list rules read the page.
        return underJob { analyzeBookList(bookSource, bookSource.ruleExplore ?: bookSource.ruleSearch, response.body, response.url) }
    }

    /**
     * Reads the book's page into [book] by the info rules (a field the page leaves empty keeps its
     * value); the TOC URL is the book's own URL when the rules name none.
     */
    suspend fun getBookInfoAwait(bookSource: BookSource, book: Book): Book {
        val rule = bookSource.ruleBookInfo
        // The fetch itself is not under underJob; only building the URL, which may run scripts,
        // is.
        val response = underJob { AnalyzeUrl(book.bookUrl, source = bookSource) }.getStrResponseAwait()
        Debug.log(bookSource.bookSourceUrl, "info ${response.url}")
        if (rule != null) underJob {
            val analyzer = AnalyzeRule(response.body, response.url, bookSource)
            // A field is set only when its rule yields non-empty text, so values the book already
            // had survive an empty result.
            fun read(fieldRule: String?, isUrl: Boolean = false, set: (String) -> Unit) =
                analyzer.getString(fieldRule, isUrl = isUrl).takeIf { it.isNotEmpty() }?.let(set)
            read(rule.name) { book.name = it }
            read(rule.author) { book.author = it }
            read(rule.kind) { book.kind = it }
            read(rule.intro) { book.intro = it }
            read(rule.wordCount) { book.wordCount = it }
            read(rule.lastChapter) { book.latestChapterTitle = it }
            read(rule.coverUrl, true) { book.coverUrl = it }
            // Set even when empty; the next step then falls back to the book's URL.
            book.tocUrl = analyzer.getString(rule.tocUrl, isUrl = true)
        }
        if (book.tocUrl.isEmpty()) book.tocUrl = book.bookUrl
        return book
    }

    /** The chapters of the book's TOC page, following the next-page rule; numbered from 0. */
    suspend fun getChapterListAwait(bookSource: BookSource, book: Book): List<BookChapter> {
        val rule = bookSource.ruleToc
        rule?.chapterList?.takeIf { it.isNotBlank() } ?: throw NoStackTraceException("${bookSource.bookSourceName}: no TOC rule")
        val chapters = arrayListOf<BookChapter>()
        val seen = hashSetOf<String>()
        // The page loop starts from the TOC URL, or from the book URL when that is empty.
        var url: String? = book.tocUrl.ifEmpty { book.bookUrl }
        // seen.add is false for a URL already fetched, so a next-page rule pointing back to an
        // earlier page ends the loop instead of repeating it.
        while (url != null && seen.add(url)) {
            val pageUrl = url
            val response = underJob { AnalyzeUrl(pageUrl, source = bookSource) }.getStrResponseAwait()
            Debug.log(bookSource.bookSourceUrl, "toc ${response.url}")
            val analyzer = AnalyzeRule(response.body, response.url, bookSource)
            underJob {
                analyzer.getElements(rule.chapterList!!).forEach { element ->
                    val title = analyzer.getString(rule.chapterName, element)
                    // Elements without a chapter name are skipped and take no index.
                    if (title.isEmpty()) return@forEach
                    // The index is the running count across all pages: if page one gives 20
                    // chapters, page two's first chapter is 20. A missing chapter URL falls back
                    // to the title. isVolume is true for any non-empty value except "false" and
                    // "0".
                    chapters += BookChapter(
                        url = analyzer.getString(rule.chapterUrl, element, true).ifEmpty { title },
                        title = title,
                        isVolume = analyzer.getString(rule.isVolume, element).let { it.isNotEmpty() && it != "false" && it != "0" },
                        bookUrl = book.bookUrl,
                        index = chapters.size,
                    )
                }
            }
            // An empty next-page result becomes null, which ends the loop.
            url = underJob { analyzer.getString(rule.nextTocUrl, isUrl = true).ifEmpty { null } }
        }
        if (chapters.isEmpty()) throw NoStackTraceException("${bookSource.bookSourceName}: empty TOC")
        book.totalChapterNum = chapters.size
        book.latestChapterTitle = chapters.last().title
        return chapters
    }

    /** The text of [chapter], its pages joined while the next-page rule names another. */
    suspend fun getContentAwait(bookSource: BookSource, book: Book, chapter: BookChapter): String {
        // Without a content rule, the chapter's URL is returned as its text.
        val rule = bookSource.ruleContent?.content?.takeIf { it.isNotBlank() } ?: return chapter.url
        val parts = arrayListOf<String>()
        val seen = hashSetOf<String>()
        var url: String? = chapter.url
        // The same seen set stops a next-page chain that loops back.
        while (url != null && seen.add(url)) {
            val pageUrl = url
            val response = underJob { AnalyzeUrl(pageUrl, source = bookSource) }.getStrResponseAwait()
            Debug.log(bookSource.bookSourceUrl, "content ${response.url} (${book.name})")
            val analyzer = AnalyzeRule(response.body, response.url, bookSource)
            parts += underJob { analyzer.getString(rule) }
            url = underJob { analyzer.getString(bookSource.ruleContent?.nextContentUrl, isUrl = true).ifEmpty { null } }
        }
        // Each page's text is one part; the parts are joined with line breaks and the whole is
        // trimmed.
        return parts.joinToString("\n").trim()
    }

    /** Runs [block] under the caller's job, so a source script in it stops when the job is cancelled. */
    private suspend fun <T> underJob(block: () -> T): T = RhinoContext.withCoroutineContext(coroutineContext, block)

    /** Reads the entries of a list page; an entry without a name is left out. */
    private fun analyzeBookList(
        bookSource: BookSource,
        rule: BookListRule?,
        body: String,
        baseUrl: String,
    ): ArrayList<SearchBook> {
        // Throws when there is no list rule; the !! below relies on this check.
        rule?.bookList?.takeIf { it.isNotBlank() } ?: throw NoStackTraceException("${bookSource.bookSourceName}: no list rule")
        val analyzer = AnalyzeRule(body, baseUrl, bookSource)
        val books = arrayListOf<SearchBook>()
        analyzer.getElements(rule.bookList!!).forEach { element ->
            val name = analyzer.getString(rule.name, element)
            if (name.isEmpty()) return@forEach
            // An entry without a book URL gets the list page's URL, and that URL is also its TOC
            // URL.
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
