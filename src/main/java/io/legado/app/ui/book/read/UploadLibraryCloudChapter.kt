package io.legado.app.ui.book.read

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.exception.NoStackTraceException
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.library.LibraryCloudSession
import io.legado.app.help.book.library.LibraryCloudSync
import io.legado.app.model.ReadBook
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads the current chapter's text, as the book's source gave it, to the cloud library; then
 * the session is opened anew and the chapter's versions shown again.
 */
internal suspend fun ReadBookActivity.uploadLibraryCloudChapter(
    book: Book,
    session: LibraryCloudSession,
    chapter: BookChapter
) {
    ReadBook.upMsg("上传本章到云书库")
    val result = withContext(Dispatchers.IO) {
        runCatching {
            val content = BookHelp.getContent(book, chapter)?.takeIf { it.isNotBlank() }
                ?: throw NoStackTraceException("本章尚未缓存")
            val sourceName = ReadBook.bookSource?.bookSourceName ?: book.originName
            if (!session.uploadChapter(chapter, content, sourceName, book.origin)) {
                throw NoStackTraceException("未配置书库容器")
            }
            LibraryCloudSync.refreshSession(book)
        }
    }
    ReadBook.upMsg(null)
    result.onSuccess {
        // the reader may have opened another book meanwhile
        if (ReadBook.book?.bookUrl != book.bookUrl) return@onSuccess
        libraryCloudSession = it
        libraryCloudState = it.state
        binding.readMenu.updateCloudLibraryState(it.state)
        toastOnUi("已上传本章到云书库")
        showLibraryCloudChapters(false)
    }.onFailure {
        toastOnUi("上传本章失败\n${it.localizedMessage.orEmpty()}")
    }
}
