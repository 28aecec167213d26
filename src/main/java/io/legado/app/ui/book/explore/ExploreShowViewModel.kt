/*
 * Loads a source's discovery URL one page at a time. init looks the source up by URL in the
 * database, then calls explore. explore fetches the current page, inserts its books into the
 * search table, merges them into books and moves on to the next page. The activity reads books,
 * state and error.
 */
package io.legado.app.ui.book.explore

import android.app.Application
import io.legado.app.base.BaseViewModel
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.model.webBook.WebBook
import io.legado.app.utils.SearchBookMergeUtils
import kotlinx.coroutines.flow.MutableStateFlow

class ExploreShowViewModel(application: Application) : BaseViewModel(application) {

    enum class State { LOADING, MORE, END, ERROR }

    val books = MutableStateFlow<List<SearchBook>>(emptyList())
    val state = MutableStateFlow(State.LOADING)
    var error: String? = null
    private var source: BookSource? = null
    private var url = ""
    /**
     * The next page to request. It moves on only after a successful load, so a failed page is
     * requested again.
     */
    private var page = 1
    private var loading = false

    fun init(sourceUrl: String, exploreUrl: String) {
        if (source != null) return
        url = exploreUrl
        execute {
            source = appDb.bookSourceDao.getBookSource(sourceUrl)
            explore()
        }
    }

    /** Loads the next page unless one is loading; the found books are also kept in the search cache. */
    @Synchronized
    fun explore() {
        val source = source ?: return
        // While a page is loading, further calls return at once, so the footer's repeated requests
        // cannot fetch the same page twice.
        if (loading) return
        loading = true
        state.value = State.LOADING
        execute {
            val found = WebBook.exploreBookAwait(source, url, page)
            appDb.searchBookDao.insert(*found.toTypedArray())
            val old = books.value
            val merged = SearchBookMergeUtils.appendReplacing(old, found)
            page++
            books.value = merged
            loading = false
            // The state is chosen by size. Example: page 3 brings 20 books that all replace ones
            // already listed, so merged.size equals old.size and the state becomes END.
            state.value = if (merged.size > old.size) State.MORE else State.END
        }.onError {
            AppLog.put("发现页面加载失败", it)
            error = it.localizedMessage
            loading = false
            state.value = State.ERROR
        }
    }
}
