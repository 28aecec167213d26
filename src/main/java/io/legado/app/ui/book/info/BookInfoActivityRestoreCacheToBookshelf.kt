/*
 * Suspending wrapper that hands a cache item to cacheManageViewModel's restoreCacheToBookshelf and
 * returns its Boolean result.
 */
package io.legado.app.ui.book.info

import io.legado.app.ui.book.cache.CacheBookItem
import io.legado.app.ui.book.cache.restoreCacheToBookshelf

private suspend fun BookInfoActivity.restoreCacheToBookshelf(item: CacheBookItem): Boolean {
    return cacheManageViewModel.restoreCacheToBookshelf(item)
}
