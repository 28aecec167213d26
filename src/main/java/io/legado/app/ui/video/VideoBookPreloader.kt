package io.legado.app.ui.video

import com.bumptech.glide.Glide
import io.legado.app.constant.BookSourceType
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.model.webBook.WebBook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import splitties.init.appCtx
import java.util.concurrent.ConcurrentHashMap

/**
 * Warms what freshly listed books need: the image cache with their covers, and, for the books of
 * video sources, their info read once from the source, so the player opens with it at once.
 */
object VideoBookPreloader {

    private val infos = ConcurrentHashMap<String, Deferred<Book>>()

    fun preloadSearchBooks(scope: CoroutineScope, books: List<SearchBook>) {
        val covers = books.mapNotNull { it.coverUrl?.takeIf(String::isNotBlank) }.distinct()
        if (covers.isNotEmpty()) scope.launch(Dispatchers.Main) {
            covers.forEach { Glide.with(appCtx).load(it).preload() }
        }
        scope.launch(Dispatchers.IO) {
            books.groupBy { it.origin }.forEach { (origin, list) ->
                val source = appDb.bookSourceDao.getBookSource(origin)
                    ?.takeIf { it.bookSourceType == BookSourceType.video } ?: return@forEach
                list.forEach { infoAsync(scope, source, it.toVideoBook()) }
            }
        }
    }

    /** The book's info, read from [source] only when no earlier read (or preload) of it holds. */
    suspend fun getBookInfo(scope: CoroutineScope, source: BookSource, book: Book): Book =
        infoAsync(scope, source, book).await()

    private fun infoAsync(scope: CoroutineScope, source: BookSource, book: Book): Deferred<Book> =
        infos.compute(book.bookUrl) { _, old ->
            old?.takeUnless { it.isCancelled || it.isCompleted && it.getCompletionExceptionOrNull() != null }
                ?: scope.async(Dispatchers.IO) { WebBook.getBookInfoAwait(source, book) }
        }!!
}

/** A search result as a book off the shelf. */
fun SearchBook.toVideoBook() = Book(
    bookUrl = bookUrl,
    origin = origin,
    originName = originName,
    name = name,
    author = author,
    kind = kind,
    coverUrl = coverUrl,
    intro = intro,
    type = io.legado.app.constant.BookType.notShelf,
)
