/*
 * Builds the cache list entries for one book and merges them with the cloud backup index.
 * Bookshelf books that share the book's cache identity are paired with their on-disk manifests by
 * bookUrl. Manifests with no matching bookshelf book become cache-only items. The cloud index is
 * read from its local copy first. It is replaced by a fresh download only when cloud storage is
 * usable, the network is up and the download succeeds. Every path ends in mergeRemoteItemsForBook.
 */
package io.legado.app.ui.book.cache

import io.legado.app.data.entities.Book
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.book.CacheCloudIndexStore
import io.legado.app.help.book.CacheManifestHelper
import io.legado.app.utils.NetworkUtils

internal suspend fun CacheManageViewModel.loadBookCloudBackupItems(book: Book): List<CacheBookItem> {
    val mode = book.cacheModeForBook()
    val cachedBooks = getBooks(mode).filter {
        it.sameCacheBookAs(book, mode)
    }
    // Set of shelf URLs, used below to keep manifests already paired with a shelf book out of the
    // cache-only list.
    val cachedBookUrls = cachedBooks.mapTo(HashSet()) { it.bookUrl }
    val cacheDirs = CacheManifestHelper.listCacheDirs()
    val cacheDirNames = cacheDirs.mapTo(HashSet()) { it.name }
    // Manifests are filtered by mode and by converting each one to a Book, so they match with the
    // same rule as the shelf books.
    val manifests = CacheManifestHelper.listManifests(cacheDirs)
        .filter { it.matches(mode) }
        .filter {
            CacheManifestHelper.toBook(it).sameCacheBookAs(book, mode)
        }
    // If two manifests share a bookUrl, associateBy keeps the last one.
    val manifestsByBookUrl = manifests.associateBy { it.bookUrl }
    // mapNotNull drops any shelf book for which buildCacheBookItem yields null.
    val cachedItems = cachedBooks.mapNotNull { cachedBook ->
        buildCacheBookItem(
            cachedBook,
            mode,
            manifestsByBookUrl[cachedBook.bookUrl],
            cacheDirNames
        )
    }
    val cacheOnlyItems = manifests
        .filterNot { it.bookUrl in cachedBookUrls }
        .mapNotNull { manifest ->
            buildCacheBookItem(manifest, mode)
        }
    val localItems = cachedItems + cacheOnlyItems

    // The locally stored cloud index is used when the remote one cannot be fetched
    val storageKey = AppCloudStorage.cacheStorageKey()
    var remoteItems = CacheCloudIndexStore.readLocal(storageKey)

    if (!AppCloudStorage.isOk()) {
        return mergeRemoteItemsForBook(localItems, remoteItems, mode, book)
    }

    if (!NetworkUtils.isAvailable()) {
        return mergeRemoteItemsForBook(localItems, remoteItems, mode, book)
    }

    // A failed download leaves remoteItems as the local copy and is not rethrown.
    val remoteResult = runCatching {
        AppCloudStorage.downloadCacheIndex().items
    }

    if (remoteResult.isSuccess) {
        remoteItems = remoteResult.getOrThrow()
        // The local copy is overwritten only after a successful download, so it always holds the
        // last fetched index.
        CacheCloudIndexStore.writeLocal(remoteItems, storageKey)
    }

    return mergeRemoteItemsForBook(localItems, remoteItems, mode, book)
}
