package io.legado.app.ui.book

import android.content.Context
import io.legado.app.constant.BookSourceType
import io.legado.app.data.appDb
import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.book.info.BookInfoActivity
import io.legado.app.ui.video.VideoPlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens a book found by a search, a discovery page or an AI reply: a video in the player, else
 * its info screen.
 */
object SearchBookOpenHelper {

    fun open(context: Context, book: SearchBook, isVideo: Boolean) {
        if (isVideo) VideoPlayerActivity.start(context, book) else BookInfoActivity.start(context, book)
    }

    /** Whether [book] is a video: its source's kind, [sourceTypeHint] when the caller knows it. */
    suspend fun isVideoResult(book: SearchBook, sourceTypeHint: Int?): Boolean {
        val type = sourceTypeHint ?: withContext(Dispatchers.IO) {
            appDb.bookSourceDao.getBookSource(book.origin)?.bookSourceType
        }
        return type == BookSourceType.video
    }
}
