package io.legado.app.model

import io.legado.app.data.entities.BookSource
import io.legado.app.help.source.exploreKinds
import io.legado.app.model.webBook.WebBook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs a source step by step and reports each step to the callback of the source being debugged:
 * state 1 for a step, -1 when the run fails, 1000 when it ends well.
 */
object Debug {

    interface Callback {
        fun printLog(state: Int, msg: String)
    }

    private val callbacks = ConcurrentHashMap<String, Callback>()
    private val jobs = mutableListOf<Job>()

    /** Sends the log lines of [sourceUrl] to [callback] while [block] runs. */
    suspend fun <T> withDebugSource(sourceUrl: String, callback: Callback, block: suspend () -> T): T {
        callbacks[sourceUrl] = callback
        try {
            return block()
        } finally {
            callbacks.remove(sourceUrl, callback)
        }
    }

    fun log(sourceUrl: String?, msg: String, state: Int = 1) {
        sourceUrl ?: return
        callbacks[sourceUrl]?.printLog(state, msg)
    }

    /** Searches [key] (or, for a key like `title::url`, opens that discovery page) and logs what comes back. */
    fun startDebug(scope: CoroutineScope, bookSource: BookSource, key: String) {
        val url = bookSource.bookSourceUrl
        val job = scope.launch {
            try {
                log(url, "start ${bookSource.bookSourceName}")
                val books = if (key.contains("::")) {
                    WebBook.exploreBookAwait(bookSource, key.substringAfter("::"), 1)
                } else {
                    log(url, "explore tags: ${bookSource.exploreKinds().size}")
                    WebBook.searchBookAwait(bookSource, key, 1)
                }
                books.take(5).forEach { log(url, "${it.name} / ${it.author} ${it.bookUrl}") }
                if (books.isEmpty()) log(url, "no book found", -1) else log(url, "finish", 1000)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Throwable) {
                log(url, "error: ${e.localizedMessage}", -1)
            }
        }
        synchronized(jobs) { jobs += job }
    }

    fun cancelDebug() {
        synchronized(jobs) {
            jobs.forEach { it.cancel() }
            jobs.clear()
        }
    }
}
