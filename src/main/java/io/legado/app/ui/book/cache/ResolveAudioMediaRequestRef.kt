package io.legado.app.ui.book.cache

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.exoplayer.ExoPlayerHelper
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 3 counts the continuation that the suspend signature adds after book and chapter, matching
 * the descriptor string.
 */
private class ResolveAudioMediaRequestRef(
    receiver: CacheManageViewModel
) : FunctionReferenceImpl(
    3,
    receiver,
    CacheManageViewModel::class.java,
    "resolveAudioMediaRequest",
    "resolveAudioMediaRequest(Lio/legado/app/data/entities/Book;Lio/legado/app/data/entities/BookChapter;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend (Book, BookChapter) -> ExoPlayerHelper.MediaRequest? {
    override suspend fun invoke(
        book: Book,
        chapter: BookChapter
    ): ExoPlayerHelper.MediaRequest? {
        // The receiver is the view model passed to the constructor, so this cast always holds.
        return (this.receiver as CacheManageViewModel).resolveAudioMediaRequest(book, chapter)
    }
}
