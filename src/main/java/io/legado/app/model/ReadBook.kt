package io.legado.app.model

import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.ReadRecentBook
import io.legado.app.data.entities.ReadRecord
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.ContentProcessor
import io.legado.app.help.book.ParagraphRuleProcessor
import io.legado.app.model.webBook.WebBook
import io.legado.app.ui.book.read.page.entities.TextChapter
import io.legado.app.ui.book.read.page.provider.ChapterProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import splitties.init.appCtx
import java.time.LocalDate

/**
 * The book being read: its place (chapter and character position), the chapter laid out in
 * pages, and the saving of the progress to the book, the reading record and the history.
 */
object ReadBook : CoroutineScope by MainScope() {

    var book: Book? = null
    var callBack: CallBack? = null
    var bookSource: BookSource? = null
    var chapterSize = 0
    var durChapterIndex = 0
    var durChapterPos = 0
    var curTextChapter: TextChapter? = null

    /** A message shown over the page while something runs, null when none. */
    var msg: String? = null
        private set

    /** Bumped by each chapter load, so a load finishing after a newer one is dropped. */
    private var loadSeq = 0L
    private var readStartTime = System.currentTimeMillis()
    private val saveMutex = Mutex()

    fun resetData(book: Book) {
        this.book = book
        chapterSize = appDb.bookChapterDao.getChapterList(book.bookUrl).size
        durChapterIndex = book.durChapterIndex.coerceIn(0, (chapterSize - 1).coerceAtLeast(0))
        durChapterPos = book.durChapterPos
        bookSource = appDb.bookSourceDao.getBookSource(book.origin)
        curTextChapter = null
        readStartTime = System.currentTimeMillis()
    }

    fun upMsg(msg: String?) {
        this.msg = msg
        callBack?.upContent()
    }

    val durPageIndex: Int get() = curTextChapter?.getPageIndexByCharIndex(durChapterPos) ?: 0

    fun setPageIndex(index: Int) {
        durChapterPos = curTextChapter?.getReadLength(index) ?: 0
        callBack?.upContent()
        saveRead()
    }

    fun moveToNextPage(): Boolean {
        val chapter = curTextChapter ?: return false
        return if (durPageIndex < chapter.pageSize - 1) {
            setPageIndex(durPageIndex + 1)
            true
        } else moveToNextChapter()
    }

    fun moveToPrevPage(): Boolean {
        val chapter = curTextChapter ?: return false
        return if (durPageIndex > 0) {
            setPageIndex(durPageIndex - 1)
            true
        } else moveToPrevChapter(toLast = true)
    }

    fun moveToNextChapter(): Boolean {
        if (durChapterIndex >= chapterSize - 1) return false
        openChapter(durChapterIndex + 1)
        return true
    }

    fun moveToPrevChapter(toLast: Boolean = false): Boolean {
        if (durChapterIndex <= 0) return false
        openChapter(durChapterIndex - 1, if (toLast) Int.MAX_VALUE else 0)
        return true
    }

    /** Shows the chapter at [index] from the character at [chapterPos] and keeps the place. */
    fun openChapter(index: Int, chapterPos: Int = 0) {
        if (index !in 0 until chapterSize) return
        durChapterIndex = index
        durChapterPos = chapterPos
        curTextChapter = null
        callBack?.upContent()
        loadContent()
        saveRead()
    }

    /**
     * Reads the current chapter from the cache, applies the replace rules and lays it out; the
     * result is taken only while the book and chapter are still the ones asked for.
     */
    fun loadContent(epubCore: Boolean = true) {
        val book = book ?: return
        // an EPUB book may open in the EPUB core instead
        if (epubCore && callBack?.openEpubCore() == true) return
        if (ChapterProvider.viewWidth <= 0 || ChapterProvider.viewHeight <= 0) return
        val index = durChapterIndex
        val seq = ++loadSeq
        launch {
            val textChapter = withContext(Dispatchers.IO) {
                val chapter = appDb.bookChapterDao.getChapter(book.bookUrl, index)
                    ?: return@withContext null
                // online chapters not yet cached are fetched by the book-source engine (WebBook)
                val content = BookHelp.getContent(book, chapter) ?: fetchContent(book, chapter)
                    ?: appCtx.getString(R.string.chapter_content_empty)
                // then the book's paragraph rules, in its order
                val result = ParagraphRuleProcessor.process(
                    book, chapter,
                    ParagraphRuleProcessor.ChapterResult(chapter.title, ContentProcessor.getContent(book, content))
                )
                ChapterProvider.getTextChapter(chapter, result.title, result.paragraphs, chapterSize)
            }
            if (!canCommit(seq, book, index) || textChapter == null) return@launch
            if (durChapterPos == Int.MAX_VALUE) {
                durChapterPos = textChapter.getReadLength(textChapter.pageSize - 1)
                curTextChapter = textChapter
                saveRead()
            }
            curTextChapter = textChapter
            callBack?.upContent()
            callBack?.upMenuView()
        }
    }

    /** Fetches an online chapter from the book's source and caches it; null when that fails. */
    suspend fun fetchContent(book: Book, chapter: BookChapter): String? {
        val source = bookSource ?: return null
        return runCatching { WebBook.getContentAwait(source, book, chapter) }
            .onFailure { Debug.log(source.bookSourceUrl, "content failed: ${it.localizedMessage}") }
            .getOrNull()?.takeIf { it.isNotBlank() }
            ?.also { BookHelp.saveText(book, chapter, it) }
    }

    /** A load may commit only when no newer load started and the book and chapter are unchanged. */
    fun canCommit(seq: Long, book: Book, index: Int): Boolean =
        seq == loadSeq && this.book === book && durChapterIndex == index

    /** Writes the place to the book, adds the time read to the record and the book to history. */
    fun saveRead() {
        val book = book ?: return
        book.durChapterIndex = durChapterIndex
        book.durChapterPos = durChapterPos
        book.durChapterTime = System.currentTimeMillis()
        // the title of the chapter stored, also before it is laid out
        book.durChapterTitle = curTextChapter?.takeIf { it.position == durChapterIndex }?.title
            ?: appDb.bookChapterDao.getChapter(book.bookUrl, durChapterIndex)?.title ?: book.durChapterTitle
        val now = System.currentTimeMillis()
        val readTime = now - readStartTime
        readStartTime = now
        launch(Dispatchers.IO) {
            appDb.bookDao.update(book)
            appDb.readRecentBookDao.insert(ReadRecentBook(book.bookUrl, now))
            saveMutex.withLock {
                val oldTime = appDb.readRecordDao.getReadTime(book.name) ?: 0L
                appDb.readRecordDao.insert(ReadRecord(book.name, oldTime + readTime, now))
            }
            appDb.readRecordDailyDao.addReadTime(LocalDate.now().toString(), readTime)
        }
    }

    interface CallBack {
        fun upContent()
        fun upMenuView()

        /** Takes the current chapter into the EPUB core; false leaves it to the text engine. */
        fun openEpubCore(): Boolean = false
    }
}
