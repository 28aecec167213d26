/*
 * Fetches one cloud chapter version on the IO dispatcher, saves its text locally, then reopens it
 * in the reader if the same book is still open. The reader's status message shows during the
 * download and is cleared afterwards, and a failure becomes a toast.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.library.LibraryCloudChapterVersion
import io.legado.app.help.book.library.LibraryCloudSession
import io.legado.app.help.book.library.LibraryCloudState
import io.legado.app.help.book.library.LibraryCloudSync
import io.legado.app.model.ReadBook
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadLibraryCloudChapterAndOpen(
    session: LibraryCloudSession,
    version: LibraryCloudChapterVersion,
    book: Book,
    localChapter: BookChapter,
    activity: ReadBookActivity,
) {
    ReadBook.upMsg("读取云端章节")
    val result = withContext(Dispatchers.IO) {
        downloadLibraryCloudChapterResult(session, version, book, localChapter)
    }
    ReadBook.upMsg(null)
    result.onSuccess { chapter ->
        if (ReadBook.book?.bookUrl == book.bookUrl) {
            LibraryCloudSync.setCloudReadingActive(book, true)
            activity.libraryCloudState = LibraryCloudState.READY
            activity.binding.readMenu.updateCloudLibraryState(activity.libraryCloudState)
            if (activity.isEpubCoreMode())
                activity.skipToChapter(chapter.index)
            else
                activity.viewModel.openChapter(chapter.index)
        }
    }.onFailure { error ->
        activity.toastOnUi("读取云端章节失败\n${error.localizedMessage}")
    }
}
