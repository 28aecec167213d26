/*
 * Downloads a cloud chapter's content, saves it as the local text of the given chapter, and turns
 * any thrown error, including missing content, into a failed Result.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.exception.NoStackTraceException
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.library.LibraryCloudChapterVersion
import io.legado.app.help.book.library.LibraryCloudSession

internal suspend fun downloadLibraryCloudChapterResult(
    session: LibraryCloudSession,
    version: LibraryCloudChapterVersion,
    book: Book,
    chapter: BookChapter,
): Result<BookChapter> = runCatching {
    val content = session.downloadChapter(version)
        ?: throw NoStackTraceException("云端章节内容不存在")
    BookHelp.saveText(book, chapter, content)
    chapter
}
