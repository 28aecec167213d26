/*
 * Restores a cached book to the bookshelf from its manifest. It returns false when the item has no
 * manifest and none can be read. A shelf record with the manifest's URL is updated in place.
 * Otherwise a record with the same name and author is replaced, keeping its group, order, reading
 * position and read config. If neither exists, a new book is inserted. Afterwards the chapter list
 * is rebuilt from the manifest.
 */
package io.legado.app.ui.book.cache

import io.legado.app.data.appDb
import io.legado.app.help.book.CacheManifestHelper

internal suspend fun CacheManageViewModel.restoreCacheToBookshelf(item: CacheBookItem): Boolean {
    // The manifest held by the item takes precedence. Reading it from the book's cache is the
    // fallback.
    val manifest = item.manifest
        ?: CacheManifestHelper.read(item.book)
        ?: return false
    val currentBook = appDb.bookDao.getBook(manifest.bookUrl)
    // Both lookups run before branching. A URL match wins even when a name and author match also
    // exists.
    val existingBook = appDb.bookDao.getBook(manifest.name, manifest.author)
    val book = if (currentBook != null) {
        currentBook.apply {
            tocUrl = manifest.tocUrl
            origin = manifest.origin
            originName = manifest.originName
            name = manifest.name
            author = manifest.author
            kind = manifest.kind
            coverUrl = manifest.coverUrl
            intro = manifest.intro
            type = manifest.type
            latestChapterTitle = manifest.latestChapterTitle
            totalChapterNum = manifest.totalChapterNum
            // Turned off for the restored record.
            canUpdate = false
        }.also {
            appDb.bookDao.update(it)
        }
    } else {
        // This record has a different URL but the same name and author. It is swapped for the
        // manifest's book so reading progress is not lost.
        if (existingBook != null) {
            CacheManifestHelper.toBook(manifest).apply {
                group = existingBook.group
                order = existingBook.order
                durChapterIndex = existingBook.durChapterIndex
                durChapterTitle = existingBook.durChapterTitle
                durChapterPos = existingBook.durChapterPos
                readConfig = existingBook.readConfig
            }.also {
                appDb.bookDao.replace(existingBook, it)
            }
        } else {
            CacheManifestHelper.toBook(manifest).also {
                appDb.bookDao.insert(it)
            }
        }
    }
    // Chapters are keyed to the URL of whichever record ended up on the shelf. An empty chapter
    // list leaves the stored chapters unchanged.
    val chapters = CacheManifestHelper.toChapters(manifest, book.bookUrl)
    if (chapters.isNotEmpty()) {
        replaceBookChapters(book.bookUrl, chapters)
    }
    return true
}
