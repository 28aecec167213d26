package io.legado.app.help.book.library

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.utils.Utf8Sha256

/**
 * The names a book and a chapter have in the cloud library: the shared book key (name and author,
 * so every source of the book meets there), the book's own key (its url) and the chapter key (its
 * title).
 */
object LibraryCloudKeys {

    fun sharedBookKey(book: Book): String = Utf8Sha256.digestHex("${book.name.trim()}\n${book.author.trim()}")

    fun bookKey(book: Book): String = Utf8Sha256.digestHex(book.bookUrl)

    fun libraryChapterKey(chapter: BookChapter): String = Utf8Sha256.digestHex(chapter.title.trim())
}
