/*
 * Reports whether a search result should open as video, delegating entirely to
 * SearchBookOpenHelper.isVideoResult.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.book.SearchBookOpenHelper

suspend fun showBookInfoIsVideo(book: SearchBook, sourceTypeHint: Int?): Boolean {
    return SearchBookOpenHelper.isVideoResult(book, sourceTypeHint)
}
