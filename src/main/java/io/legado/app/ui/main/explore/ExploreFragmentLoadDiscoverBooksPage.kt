/*
 * Fetches one page of discover books for a source and URL by awaiting the web book call, with
 * WebView work assigned to the discovery scope.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.webView.WebViewPool
import io.legado.app.model.webBook.WebBook

internal suspend fun loadDiscoverNewBooks(
    source: BookSource,
    targetUrl: String,
    nextPage: Int
): ArrayList<SearchBook> {
    return WebBook.exploreBookAwait(
        source,
        targetUrl,
        nextPage,
        WebViewPool.Scope.DISCOVERY
    )
}
