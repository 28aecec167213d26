package io.legado.app.ui.book

import android.content.Context
import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.book.info.BookInfoActivity

/**
 * Opens a book found by a search, a discovery page or an AI reply: its info screen.
 */
object SearchBookOpenHelper {

    /** A video result has no player here yet, so it opens its info screen as a book does. */
    @Suppress("UNUSED_PARAMETER")
    fun open(context: Context, book: SearchBook, isVideo: Boolean) {
        BookInfoActivity.start(context, book)
    }
}
