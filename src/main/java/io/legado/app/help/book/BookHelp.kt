package io.legado.app.help.book

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.utils.Utf8Sha256
import io.legado.app.utils.externalFiles
import io.legado.app.utils.getFile
import io.legado.app.utils.normalizeFileName
import splitties.init.appCtx
import java.io.File

/**
 * The chapter texts kept on disk: one folder per book under book_cache, one file per chapter.
 */
object BookHelp {

    private const val CACHE_FOLDER = "book_cache"

    private fun bookFolderName(book: Book): String =
        book.name.normalizeFileName() + Utf8Sha256.digestHex(book.bookUrl).take(16)

    /** The file name of a chapter: its index first, so the files sort in reading order. */
    fun chapterFileName(chapter: BookChapter): String =
        "%05d-%s.nb".format(chapter.index, Utf8Sha256.digestHex(chapter.title).take(16))

    private fun chapterFile(book: Book, chapter: BookChapter): File =
        getCacheDir(book).getFile(chapterFileName(chapter))

    /** The folder holding one folder per book. */
    val cacheRoot: File get() = appCtx.externalFiles.getFile(CACHE_FOLDER)

    /** The names of the book's cached chapter files. */
    fun getChapterFiles(book: Book): HashSet<String> =
        getCacheDir(book).list()?.filterTo(HashSet()) { it.endsWith(".nb") } ?: hashSetOf()

    fun delChapterCache(book: Book, chapter: BookChapter) {
        chapterFile(book, chapter).delete()
    }

    /** The folder of the book's chapter files. */
    fun getCacheDir(book: Book): File = appCtx.externalFiles.getFile(CACHE_FOLDER, bookFolderName(book))

    /** The cached text of the chapter, or null when it was never saved. */
    fun getContent(book: Book, chapter: BookChapter): String? =
        chapterFile(book, chapter).takeIf { it.isFile }?.readText()

    /** Whether the chapter's text is cached. */
    fun hasContent(book: Book, chapter: BookChapter): Boolean = chapterFile(book, chapter).isFile

    fun saveText(book: Book, chapter: BookChapter, content: String) {
        val file = chapterFile(book, chapter)
        file.parentFile?.mkdirs()
        file.writeText(content)
    }
}
