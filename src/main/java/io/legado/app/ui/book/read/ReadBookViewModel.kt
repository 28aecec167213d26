package io.legado.app.ui.book.read

import android.app.Application
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import io.legado.app.base.BaseViewModel
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.ContentProcessor
import io.legado.app.help.book.ParagraphRuleProcessor
import io.legado.app.model.ReadBook
import io.legado.app.model.localBook.LocalEpub

class ReadBookViewModel(application: Application) : BaseViewModel(application) {

    val searchResultLiveData = MutableLiveData<List<SearchMenu.SearchResult>>()

    /** Opens the book named by the intent's bookUrl at its saved chapter and position. */
    fun initData(intent: Intent) {
        val bookUrl = intent.getStringExtra("bookUrl") ?: return
        execute {
            appDb.bookDao.getBook(bookUrl)
        }.onSuccess { book ->
            if (book == null) return@onSuccess
            // the book already open at the stored place (e.g. the screen was recreated) goes on where it is,
            // as stored (the shelf, a group set meanwhile); a place stored elsewhere (a chapter picked in the TOC) opens anew
            if (ReadBook.book?.bookUrl == bookUrl && book.durChapterIndex == ReadBook.durChapterIndex && book.durChapterPos == ReadBook.durChapterPos) {
                ReadBook.book = book
                ReadBook.loadContent()
                return@onSuccess
            }
            execute {
                LocalEpub.upToc(book)
                ReadBook.resetData(book)
            }.onSuccess { ReadBook.loadContent() }
        }
    }

    /** Shows chapter [index] from its start, its text read anew from the cache. */
    fun openChapter(index: Int) {
        ReadBook.openChapter(index)
    }

    /**
     * Changes the open book to [book] of another source with its table of contents [toc]: the
     * place and shelf state move over, the old book goes, and the reader shows the new one.
     */
    fun changeTo(book: Book, toc: List<BookChapter>) {
        execute {
            changeToMigration(book, toc)
            appDb.bookChapterDao.insert(*toc.toTypedArray())
            ReadBook.resetData(book)
        }.onSuccess {
            ReadBook.loadContent()
        }
    }

    /**
     * Looks for the key in every cached chapter, through the replace rules as the page shows
     * the text; each hit keeps some text around it.
     */
    fun searchContent(key: String) {
        val book = ReadBook.book ?: return
        execute {
            val results = arrayListOf<SearchMenu.SearchResult>()
            appDb.bookChapterDao.getChapterList(book.bookUrl).forEach { chapter ->
                val content = BookHelp.getContent(book, chapter) ?: return@forEach
                // through the book's paragraph rules too, as the reader lays the chapter out
                val paragraphs = ParagraphRuleProcessor.processContent(
                    book, chapter, ContentProcessor.getContent(book, content).joinToString("\n")
                ).lines().map { it.trim() }.filter { it.isNotEmpty() }
                val text = (listOf(chapter.title) + paragraphs).joinToString("\n")
                var index = text.indexOf(key)
                while (index >= 0) {
                    val snippet = text.substring(
                        (index - 20).coerceAtLeast(0), (index + key.length + 20).coerceAtMost(text.length)
                    ).replace('\n', ' ')
                    results.add(
                        SearchMenu.SearchResult(chapter.index, chapter.title, index, key.length, snippet)
                    )
                    index = text.indexOf(key, index + key.length)
                }
            }
            results
        }.onSuccess {
            searchResultLiveData.postValue(it)
        }
    }
}
