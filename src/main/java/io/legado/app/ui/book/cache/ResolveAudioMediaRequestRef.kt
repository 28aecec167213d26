/*
 * Adapts the view model's resolveAudioMediaRequest into a suspend function value taking a book and
 * a chapter. It forwards each call and returns the media request, or null, unchanged.
 */
package io.legado.app.ui.book.cache

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.exoplayer.ExoPlayerHelper

/**
 * Reference to the view model's suspend resolveAudioMediaRequest(book, chapter).
 */
internal class ResolveAudioMediaRequestRef(
    private val receiver: CacheManageViewModel
) : suspend (Book, BookChapter) -> ExoPlayerHelper.MediaRequest? {
    override suspend fun invoke(
        book: Book,
        chapter: BookChapter
    ): ExoPlayerHelper.MediaRequest? {
        return receiver.resolveAudioMediaRequest(book, chapter)
    }
}
