package io.legado.app.help.book

import com.script.SimpleBindings
import com.script.rhino.RhinoContext
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.ParagraphRule
import io.legado.app.model.Debug
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.mozilla.javascript.Context
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Runs the paragraph rules of a book over its chapters. A rule's script sees `book`, `chapter`,
 * `title`, `content` (the paragraphs, one a line), `paragraphs`, `vars` (the rule's variables),
 * and for a tap on a paragraph that a rule marked `<p pclick="value">…</p>` also `click` (the
 * value), `src` (the paragraph) and `browser` (open(url)); elsewhere those are null. It returns
 * the new text (a string or an array of paragraphs), or null to leave the chapter as it was.
 */
object ParagraphRuleProcessor {

    /** A chapter as the reader lays it out: its title and its paragraphs. */
    data class ChapterResult(val title: String, val paragraphs: List<String>)

    /** What a click script may open. */
    fun interface BrowserCallback {
        fun open(url: String)
    }

    /** The rules switched on for [book], in that book's order. */
    fun rulesFor(book: Book): List<ParagraphRule> {
        val ids = appDb.paragraphRuleDao.enabledRuleIdsForBook(book.bookUrl)
        if (ids.isEmpty()) return emptyList()
        val rules = appDb.paragraphRuleDao.all().associateBy { it.id }
        return ids.mapNotNull { rules[it] }
    }

    /** The book's rules applied one after another; a rule that fails or times out is skipped. */
    suspend fun process(book: Book, chapter: BookChapter, chapterResult: ChapterResult): ChapterResult {
        var result = chapterResult
        rulesFor(book).forEach { rule ->
            result = runRule(rule, result) {
                ProcessChapterTask(rule, book, chapter, { result }, coroutineContext).invoke()
            }
        }
        return result
    }

    /** [process] over normalized text (paragraphs one a line), as search reads a chapter. */
    suspend fun processContent(book: Book, chapter: BookChapter, content: String): String {
        var result = content
        rulesFor(book).forEach { rule ->
            result = runRule(rule, result) {
                ProcessContentTask(rule, book, chapter, { result }, coroutineContext).invoke()
            }
        }
        return result
    }

    private suspend fun <T> runRule(rule: ParagraphRule, old: T, block: suspend () -> T): T {
        return try {
            withTimeout(rule.validTimeout()) { block() }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            AppLog.put("段落规则出错: ${rule.name} ${e.localizedMessage}", e)
            old
        }
    }

    suspend fun applyRule(
        rule: ParagraphRule,
        book: Book,
        chapter: BookChapter,
        normalizedContent: String,
        context: CoroutineContext,
    ): String {
        val result = withContext(Dispatchers.IO) {
            eval(rule, book, chapter, context, chapter.title, normalizedContent.split('\n'))
        }
        return result?.let { textOf(it) } ?: normalizedContent
    }

    suspend fun applyRule(
        rule: ParagraphRule,
        book: Book,
        chapter: BookChapter,
        chapterResult: ChapterResult,
        context: CoroutineContext,
    ): ChapterResult {
        val result = withContext(Dispatchers.IO) {
            eval(rule, book, chapter, context, chapterResult.title, chapterResult.paragraphs)
        } ?: return chapterResult
        // an object may give a new title and content; anything else is the new content
        val map = result as? Map<*, *>
        val title = map?.get("title")?.toString() ?: chapterResult.title
        val content = if (map == null) textOf(result) else map["content"]?.let { textOf(it) }
        val paragraphs = content?.lines()?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?: chapterResult.paragraphs
        return ChapterResult(title, paragraphs)
    }

    /**
     * Runs [rule] once over [normalizedContent] and returns the lines it logged ("paragraph debug
     * start" and "finish", or why it stopped: its timeout or its error) with its output.
     */
    suspend fun debug(
        rule: ParagraphRule,
        book: Book,
        chapter: BookChapter,
        normalizedContent: String,
    ): Pair<List<String>, String?> = withContext(Dispatchers.IO) {
        val logs = arrayListOf<String>()
        val key = rule.getKey()
        val output = Debug.withDebugSource(key, DebugCallback(logs)) {
            try {
                DebugProcessed(key, book, chapter, rule, normalizedContent).invoke()
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                val msg = if (e is TimeoutCancellationException) {
                    "paragraph debug timeout: ${rule.validTimeout()}ms"
                } else {
                    "paragraph debug error: ${e.localizedMessage}"
                }
                Debug.log(key, msg, -1)
                null
            }
        }
        logs to output
    }

    /**
     * A tap on a paragraph marked with a pclick value: the book's rules are asked in their order
     * with `click` and `src` set; the first that returns something has handled it.
     */
    fun evalClick(
        book: Book,
        chapter: BookChapter,
        clickValue: String,
        src: String,
        callback: BrowserCallback,
        context: CoroutineContext,
    ): Any? {
        rulesFor(book).forEach { rule ->
            eval(rule, book, chapter, context, chapter.title, listOf(src)) {
                put("click", clickValue)
                put("src", src)
                put("browser", callback)
            }?.let { return it }
        }
        return null
    }

    private fun eval(
        rule: ParagraphRule,
        book: Book,
        chapter: BookChapter,
        context: CoroutineContext,
        title: String,
        paragraphs: List<String>,
        extra: SimpleBindings.() -> Unit = {},
    ): Any? {
        val vars = appDb.paragraphRuleDao.vars(rule.id).associate { it.name to it.value }
        RhinoContext.install()
        // the script runs under the caller's job, so its cancellation or timeout stops it
        val cx = Context.enter() as RhinoContext
        val previous = cx.coroutineContext
        cx.coroutineContext = context.minusKey(ContinuationInterceptor)
        try {
            return rule.evalJS(rule.script) {
                put("book", book)
                put("chapter", chapter)
                put("title", title)
                put("content", paragraphs.joinToString("\n"))
                put("paragraphs", paragraphs)
                put("vars", vars)
                put("click", null)
                put("src", null)
                put("browser", null)
                extra()
            }
        } finally {
            cx.coroutineContext = previous
            Context.exit()
        }
    }

    private fun textOf(result: Any): String = when (result) {
        is List<*> -> result.joinToString("\n")
        else -> result.toString()
    }
}
