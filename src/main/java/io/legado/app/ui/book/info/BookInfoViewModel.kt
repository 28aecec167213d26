package io.legado.app.ui.book.info

import android.app.Application
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import io.legado.app.base.BaseViewModel
import io.legado.app.constant.BookSourceType
import io.legado.app.constant.BookType
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.removeType
import io.legado.app.model.inheritNotShelfStateFrom
import io.legado.app.model.localBook.LocalEpub
import io.legado.app.model.webBook.WebBook

/**
 * The book of the info screen: the stored one, else the search result the intent names; its
 * info and TOC are read from its source when it has no TOC yet or on refresh.
 */
class BookInfoViewModel(application: Application) : BaseViewModel(application) {

    val bookData = MutableLiveData<Book>()
    val chapterListData = MutableLiveData<List<BookChapter>>()
    val errorData = MutableLiveData<String?>()
    var inBookshelf = false
        private set
    private var inDb = false
    var bookSource: BookSource? = null
        private set
    /** Whether the book is a video (its source's kind): it plays in the video player. */
    val isVideo get() = bookSource?.bookSourceType == BookSourceType.video

    fun initData(intent: Intent) {
        val bookUrl = intent.getStringExtra("bookUrl") ?: return
        execute {
            val stored = appDb.bookDao.getBook(bookUrl)
            inDb = stored != null
            inBookshelf = stored != null && stored.type and BookType.notShelf == 0
            val book = stored ?: Book(
                bookUrl = bookUrl,
                origin = intent.getStringExtra("origin").orEmpty(),
                originName = intent.getStringExtra("originName").orEmpty(),
                name = intent.getStringExtra("name").orEmpty(),
                author = intent.getStringExtra("author").orEmpty(),
                kind = intent.getStringExtra("kind"),
                coverUrl = intent.getStringExtra("coverUrl"),
                intro = intent.getStringExtra("intro"),
                type = BookType.notShelf,
            )
            bookSource = appDb.bookSourceDao.getBookSource(book.origin)
            if (bookSource?.bookSourceType == BookSourceType.image) book.type = book.type or BookType.image
            // a local EPUB takes its TOC from the file
            stored?.let { LocalEpub.upToc(it) }
            bookData.postValue(book)
            val toc = appDb.bookChapterDao.getChapterList(bookUrl)
            if (toc.isNotEmpty()) chapterListData.postValue(toc) else loadOnline(book)
        }.onError { errorData.value = it.localizedMessage }
    }

    /** Reads the book's info and TOC again from its source. */
    fun refreshBook() {
        val book = bookData.value ?: return
        execute { loadOnline(book) }.onError { errorData.value = it.localizedMessage }
    }

    /** Reads the book's TOC alone again from its source. */
    fun refreshToc() {
        val book = bookData.value ?: return
        execute { loadOnline(book, info = false) }.onError { errorData.value = it.localizedMessage }
    }

    private suspend fun loadOnline(book: Book, info: Boolean = true) {
        val source = bookSource ?: throw IllegalStateException(book.originName.ifEmpty { book.origin })
        if (info) WebBook.getBookInfoAwait(source, book)
        val toc = WebBook.getChapterListAwait(source, book)
        if (inDb) {
            appDb.bookDao.update(book)
            appDb.bookChapterDao.delByBook(book.bookUrl)
            appDb.bookChapterDao.insert(*toc.toTypedArray())
        }
        bookData.postValue(book)
        chapterListData.postValue(toc)
    }

    /**
     * Moves the book to [newBook] of [source] with its TOC: a stored book hands its place and shelf
     * settings over and is replaced by the new one.
     */
    fun changeTo(source: BookSource, newBook: Book, toc: List<BookChapter>) {
        val oldBook = bookData.value ?: return
        execute {
            if (inDb) {
                oldBook.migrateTo(newBook, toc)
                newBook.inheritNotShelfStateFrom(oldBook)
                oldBook.delete()
                appDb.bookDao.insert(newBook)
                appDb.bookChapterDao.insert(*toc.toTypedArray())
            } else {
                newBook.type = newBook.type or BookType.notShelf
            }
            bookSource = source
        }.onSuccess {
            bookData.value = newBook
            chapterListData.value = toc
        }
    }

    /** Moves the book's place to the chapter picked in the TOC. */
    fun applyToc(index: Int, chapterPos: Int) {
        val book = bookData.value ?: return
        execute {
            book.durChapterIndex = index
            book.durChapterPos = chapterPos
            book.durChapterTitle = chapterListData.value?.getOrNull(index)?.title ?: book.durChapterTitle
            appDb.bookDao.update(book)
        }.onSuccess {
            bookData.value = book
            chapterListData.value = chapterListData.value
        }
    }

    /** Takes the place stored by the reader (or the TOC) into the shown book, on return to book info. */
    fun upPlace() {
        val book = bookData.value?.takeIf { inDb } ?: return
        appDb.bookDao.getBook(book.bookUrl)?.let {
            book.durChapterIndex = it.durChapterIndex
            book.durChapterPos = it.durChapterPos
            book.durChapterTitle = it.durChapterTitle
            book.durChapterTime = it.durChapterTime
        }
        bookData.value = book
        chapterListData.value = chapterListData.value
    }

    /** Changes the book by [change] and stores it when it is stored. */
    fun upBook(change: (Book) -> Unit) {
        val book = bookData.value ?: return
        execute {
            change(book)
            if (inDb) appDb.bookDao.update(book)
        }.onSuccess { bookData.value = book }
    }

    /** Deletes the book's cached chapter files. */
    fun clearCache(success: () -> Unit) {
        val book = bookData.value ?: return
        execute { BookHelp.getCacheDir(book).deleteRecursively() }.onSuccess {
            chapterListData.value = chapterListData.value
            success()
        }
    }

    /** Keeps the book on the shelf, with its TOC. */
    fun addToBookshelf(success: () -> Unit) {
        val book = bookData.value ?: return
        execute {
            book.removeType(BookType.notShelf)
            saveBook(book)
            inBookshelf = true
        }.onSuccess { success() }
    }

    /** Stores the book (off the shelf when it isn't on it) and its TOC, so the reader can open it. */
    fun saveForRead(success: (Book) -> Unit) {
        val book = bookData.value ?: return
        execute { saveBook(book) }.onSuccess { success(book) }
    }

    private fun saveBook(book: Book) {
        if (inDb) appDb.bookDao.update(book) else appDb.bookDao.insert(book)
        inDb = true
        chapterListData.value?.takeIf { it.isNotEmpty() && appDb.bookChapterDao.getChapterList(book.bookUrl).isEmpty() }
            ?.let { appDb.bookChapterDao.insert(*it.toTypedArray()) }
    }
}
