/*
 * Deletes a cloud chapter version off the main thread while the reader shows a progress message,
 * which is cleared once the call returns. On success it stores the refreshed session and its state
 * on the activity, updates the menu and reopens the chapter list. On failure it toasts the error
 * text.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.Book
import io.legado.app.help.book.library.LibraryCloudChapterVersion
import io.legado.app.help.book.library.LibraryCloudSession
import io.legado.app.model.ReadBook
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadBookActivity.deleteLibraryCloudChapter(
    book: Book,
    session: LibraryCloudSession,
    version: LibraryCloudChapterVersion
) {
    ReadBook.upMsg("删除云端章节")
    val result = withContext(Dispatchers.IO) {
        deleteLibraryCloudChapterResult(session, version, book)
    }
    ReadBook.upMsg(null)
    result.onSuccess {
        val currentBook = ReadBook.book ?: return@onSuccess
        // The reader may have switched books during the IO call, so a result for a different
        // bookUrl is dropped.
        if (currentBook.bookUrl != book.bookUrl) return@onSuccess
        libraryCloudSession = it
        libraryCloudState = it.state
        binding.readMenu.updateCloudLibraryState(it.state)
        toastOnUi("已删除云端章节")
        showLibraryCloudChapters(false)
    }.onFailure {
        toastOnUi("删除云端章节失败\n${it.localizedMessage.orEmpty()}")
    }
}
