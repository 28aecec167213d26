/*
 * Suspending wrapper that forwards a cache item and sync strategy to cacheManageViewModel's
 * uploadCacheItem and returns nothing.
 */
package io.legado.app.ui.book.info

import io.legado.app.ui.book.cache.CacheBookItem
import io.legado.app.ui.book.cache.CacheSyncStrategy

private suspend fun BookInfoActivity.uploadCacheItem(
    item: CacheBookItem,
    strategy: CacheSyncStrategy
) {
    cacheManageViewModel.uploadCacheItem(item, strategy)
}
