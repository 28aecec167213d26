/*
 * Loads the book lists for several suite deck page requests concurrently in the caller's scope. It
 * pairs each request with its books and keeps the order of the requests.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class SuiteDeckPagesLoader(
    private val requests: List<SuiteDeckPageRequest>,
    private val fragment: ExploreFragment,
) {
    suspend fun CoroutineScope.loadPages(): List<Pair<SuiteDeckPageRequest, List<SearchBook>>> {
        return requests.map { request ->
            async {
                var books = fragment.loadSuiteTargetPage(
                    request.source,
                    request.tagUrl,
                    request.page
                )
                // A later page that comes back empty is retried as page 1, so page 3 with no books
                // yields page 1's list instead.
                if (books.isEmpty() && request.page != 1) {
                    books = fragment.loadSuiteTargetPage(request.source, request.tagUrl, 1)
                }
                request to books
            }
        }.awaitAll()
    }
}
