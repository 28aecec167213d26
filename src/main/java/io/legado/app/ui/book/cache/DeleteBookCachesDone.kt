/*
 * Pairs onDone with one CacheDeleteResult and calls onDone with it when invoked.
 */
package io.legado.app.ui.book.cache

private class DeleteBookCachesDone(
    private val onDone: (CacheDeleteResult) -> Unit,
    private val result: CacheDeleteResult
) {
    operator fun invoke() {
        onDone(result)
    }
}
