/*
 * Deletes a chapter version through the session. The book's cloud session is refreshed only when
 * the delete reports success, and an exception from either step becomes a failed Result.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.Book
import io.legado.app.exception.NoStackTraceException
import io.legado.app.help.book.library.LibraryCloudChapterVersion
import io.legado.app.help.book.library.LibraryCloudSession
import io.legado.app.help.book.library.LibraryCloudSync

internal suspend fun deleteLibraryCloudChapterResult(
    session: LibraryCloudSession,
    version: LibraryCloudChapterVersion,
    book: Book
): Result<LibraryCloudSession> = runCatching {
    if (!session.deleteChapter(version)) {
        throw NoStackTraceException("云端章节不存在或删除失败")
    }
    LibraryCloudSync.refreshSession(book)
}
