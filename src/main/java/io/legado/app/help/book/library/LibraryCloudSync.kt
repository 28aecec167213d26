package io.legado.app.help.book.library

import androidx.core.content.edit
import androidx.preference.PreferenceManager
import io.legado.app.data.entities.Book
import splitties.init.appCtx
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException

/**
 * The books' sessions with the cloud library of the first enabled library container, and which
 * books are read from the cloud (a downloaded version was opened).
 */
object LibraryCloudSync {

    private const val ACTIVE_KEY = "libraryCloudReadingBooks"

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(appCtx)

    private val sessions = ConcurrentHashMap<String, LibraryCloudSession>()

    /** The book's session as last opened, or a new one. */
    suspend fun openSession(book: Book): LibraryCloudSession = sessions[book.bookUrl] ?: refreshSession(book)

    /** Opens the book's session anew: the container and what the cloud holds of the book now. */
    suspend fun refreshSession(book: Book): LibraryCloudSession {
        val container = LibraryContainerManager.list().firstOrNull { it.enabled }
        val session = if (container == null) {
            LibraryCloudSession(book, null, LibraryCloudState.NO_CONTAINER)
        } else runCatching {
            val backend = LibraryCloudBackend(container)
            val stored = listOf(LibraryCloudKeys.bookKey(book), LibraryCloudKeys.sharedBookKey(book)).distinct()
                .any { backend.hasFiles(LibraryCloudPaths.bookPrefix(it)) }
            val state = when {
                !stored -> LibraryCloudState.EMPTY
                book.bookUrl in activeBooks() -> LibraryCloudState.READY
                else -> LibraryCloudState.AVAILABLE
            }
            LibraryCloudSession(book, container, state)
        }.getOrElse {
            if (it is CancellationException) throw it
            LibraryCloudSession(book, container, LibraryCloudState.ERROR, it.localizedMessage)
        }
        sessions[book.bookUrl] = session
        return session
    }

    private fun activeBooks(): Set<String> = prefs.getStringSet(ACTIVE_KEY, null).orEmpty()

    fun setCloudReadingActive(book: Book, active: Boolean) {
        val books = activeBooks().toMutableSet()
        if (active) books.add(book.bookUrl) else books.remove(book.bookUrl)
        prefs.edit { putStringSet(ACTIVE_KEY, books) }
    }
}
