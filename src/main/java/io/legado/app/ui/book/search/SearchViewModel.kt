package io.legado.app.ui.book.search

import android.app.Application
import io.legado.app.base.BaseViewModel
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.coroutine.Coroutine
import io.legado.app.model.webBook.WebBook
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Searches every enabled source with a search URL, a few at a time. Books of the same name and
 * author are one result, whatever source found them; every found book goes into the search cache.
 */
class SearchViewModel(application: Application) : BaseViewModel(application) {

    /** The results: each a list of the same book from several sources, first found first. */
    val results = MutableStateFlow<List<List<SearchBook>>>(emptyList())
    val searching = MutableStateFlow(false)
    private var job: Coroutine<*>? = null

    fun search(key: String) {
        stop()
        if (key.isBlank()) return
        synchronized(this) { results.value = emptyList() }
        searching.value = true
        job = execute {
            val sources = appDb.bookSourceDao.allEnabled.filter { !it.searchUrl.isNullOrBlank() }
            val semaphore = Semaphore(SEARCH_THREADS)
            sources.map { source ->
                async {
                    semaphore.withPermit {
                        runCatching { WebBook.searchBookAwait(source, key) }
                            .onFailure { AppLog.put("${source.bookSourceName} 搜索出错", it) }
                            .getOrNull()
                    }?.let { synchronized(this@SearchViewModel) { ensureActive(); merge(it) } }
                }
            }.awaitAll()
        }.onSuccess { searching.value = false }
    }

    fun stop() {
        job?.cancel()
        searching.value = false
    }

    @Synchronized
    private fun merge(books: List<SearchBook>) {
        appDb.searchBookDao.insert(*books.toTypedArray())
        val merged = LinkedHashMap<String, List<SearchBook>>()
        results.value.forEach { merged["${it[0].name}\u0000${it[0].author}"] = it }
        books.forEach { book ->
            val key = "${book.name}\u0000${book.author}"
            merged[key] = merged[key].orEmpty().filter { it.bookUrl != book.bookUrl } + book
        }
        results.value = merged.values.toList()
    }

    private companion object {
        const val SEARCH_THREADS = 4
    }
}
