/*
 * Suspending wrapper that passes a cache item and sync strategy to cacheManageViewModel and
 * returns its Boolean result.
 */
package io.legado.app.ui.book.info

import io.legado.app.ui.book.cache.CacheBookItem
import io.legado.app.ui.book.cache.CacheSyncStrategy

private suspend fun BookInfoActivity.downloadRemoteCache(
    item: CacheBookItem,
    strategy: CacheSyncStrategy
): Boolean {
    return cacheManageViewModel.downloadRemoteCache(item, strategy)
}
