package io.legado.app.ui.book.cache

import android.app.Application
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.base.BaseViewModel
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.CacheCloudIndexItem
import io.legado.app.help.book.CacheCloudIndexStore
import io.legado.app.help.book.CacheManifestHelper
import io.legado.app.help.book.isAudio
import io.legado.app.help.book.isImage
import io.legado.app.help.exoplayer.ExoPlayerHelper
import io.legado.app.model.webBook.WebBook
import io.legado.app.utils.GSON
import io.legado.app.utils.NetworkUtils
import io.legado.app.utils.compress.SafeZipLimits
import io.legado.app.utils.compress.ZipUtils
import java.io.File

/**
 * The cache manager's work: the rows (shelf books with cache, cache folders of books no longer on
 * the shelf, cloud packages), deleting, packing and uploading (over the cloud's package), downloading
 * and restoring, and putting a cached book back on the shelf.
 */
class CacheManageViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        val CACHE_PACKAGE_ZIP_LIMITS = SafeZipLimits(20_000, 32L shl 20, 1L shl 30, 200)
        private const val AUDIO_MANIFEST = "manifest.json"
    }

    fun Book.cacheModeForBook() = when {
        isAudio -> CacheManageMode.AUDIO
        isImage -> CacheManageMode.MANGA
        else -> CacheManageMode.BOOKS
    }

    fun Book.sameCacheBookAs(other: Book, mode: CacheManageMode) =
        cacheModeForBook() == mode && (bookUrl == other.bookUrl || (name == other.name && author == other.author))

    fun CacheManifestHelper.Manifest.matches(mode: CacheManageMode) =
        CacheManifestHelper.toBook(this).cacheModeForBook() == mode

    fun getBooks(mode: CacheManageMode): List<Book> = appDb.bookDao.getAll().filter { it.cacheModeForBook() == mode }

    /** Writes the book's manifest from its stored TOC (else the old manifest's); null when it has no cache folder. */
    fun refreshManifest(book: Book): CacheManifestHelper.Manifest? {
        if (!BookHelp.getCacheDir(book).isDirectory) return null
        val chapters = appDb.bookChapterDao.getChapterList(book.bookUrl).ifEmpty {
            CacheManifestHelper.read(book)?.let { CacheManifestHelper.toChapters(it) }.orEmpty()
        }
        return CacheManifestHelper.write(book, chapters)
    }

    /** An audio chapter counts when its media address is known ([checkMedia]: and its media is in the player's cache). */
    fun isChapterCached(book: Book, chapter: BookChapter, names: Set<String>, checkMedia: Boolean): Boolean =
        if (book.isAudio) !chapter.resourceUrl.isNullOrEmpty() && (!checkMedia || ExoPlayerHelper.isMediaCached(chapter.resourceUrl))
        else BookHelp.chapterFileName(chapter) in names

    /** The book's chapters for the chapter cache browser. */
    fun chapterItems(book: Book, key: String?, filter: CacheChapterFilter): List<CacheChapterItem> =
        GetChapterItemsAction(book, this, key, filter) { BookHelp.getChapterFiles(it) }()

    /** Deletes the chapters' cached files (an audio book's media too). */
    fun deleteChapterCaches(book: Book, chapters: List<BookChapter>) = DeleteChapterCachesBlock(chapters, this, book)()

    /** The chapter's media address (read from its source and stored when not known yet) with the source's headers. */
    suspend fun resolveAudioMediaRequest(book: Book, chapter: BookChapter): ExoPlayerHelper.MediaRequest? {
        val source = appDb.bookSourceDao.getBookSource(book.origin)
        val url = chapter.resourceUrl?.takeIf { it.isNotEmpty() }
            ?: source?.let { WebBook.getContentAwait(it, book, chapter) }?.takeIf { it.isNotBlank() }?.also {
                chapter.resourceUrl = it
                appDb.bookChapterDao.update(chapter)
            } ?: return null
        return ExoPlayerHelper.MediaRequest(url, source?.getHeaderMap().orEmpty())
    }

    /** Fetches into the player's cache the media of the audio book's chapters not cached yet; how many. */
    suspend fun downloadAudio(book: Book): Int {
        val resolve = ResolveAudioMediaRequestRef(this)
        var count = 0
        AudioTargetsLoader(appDb.bookChapterDao.getChapterList(book.bookUrl), book)().forEach { chapter ->
            ExoPlayerHelper.cacheMedia(resolve(book, chapter) ?: return@forEach)
            count++
        }
        refreshManifest(book)
        return count
    }

    fun buildCacheBookItem(book: Book, mode: CacheManageMode, manifest: CacheManifestHelper.Manifest?, dirNames: Set<String>): CacheBookItem? {
        if (BookHelp.getCacheDir(book).name !in dirNames) return null
        val count = if (book.isAudio) manifest?.cachedChapterCount ?: 0 else BookHelp.getChapterFiles(book).size
        return if (count > 0) CacheBookItem(book, mode, manifest, count) else null
    }

    fun buildCacheBookItem(manifest: CacheManifestHelper.Manifest, mode: CacheManageMode): CacheBookItem? =
        manifest.cachedChapterCount.takeIf { it > 0 }
            ?.let { CacheBookItem(CacheManifestHelper.toBook(manifest), mode, manifest, it) }

    /** The local rows with the cloud's packages of the same books (newest first) joined, and the cloud-only ones added. */
    fun mergeRemoteItemsForBook(local: List<CacheBookItem>, remote: List<CacheCloudIndexItem>, mode: CacheManageMode, book: Book?): List<CacheBookItem> {
        val items = local.toMutableList()
        remote.filter { it.mode == mode.name }.sortedWith(UpdatedAtDescendingComparator())
            .filter { book == null || it.bookUrl == book.bookUrl || (it.name == book.name && it.author == book.author) }
            .forEach { r ->
                val i = items.indexOfFirst { it.book.bookUrl == r.bookUrl }
                if (i >= 0) {
                    if (items[i].remoteFileName == null) {
                        items[i] = items[i].copy(remoteCachedCount = r.cachedChapterCount, cachedCount = maxOf(items[i].localCachedCount, r.cachedChapterCount), remoteFileName = r.fileName)
                    }
                } else {
                    val remoteBook = Book(bookUrl = r.bookUrl, name = r.name, author = r.author, originName = r.originName)
                    items += CacheBookItem(remoteBook, mode, null, 0, r.cachedChapterCount, remoteFileName = r.fileName)
                }
            }
        return items
    }

    /** The rows of a tab: shelf books with cache, cache-only books and cloud packages; the cloud's index is saved for offline use. */
    suspend fun loadItems(mode: CacheManageMode): List<CacheBookItem> {
        val books = getBooks(mode)
        val dirs = CacheManifestHelper.listCacheDirs()
        val dirNames = dirs.mapTo(HashSet()) { it.name }
        val manifests = CacheManifestHelper.listManifests(dirs).filter { it.matches(mode) }
        val urls = books.mapTo(HashSet()) { it.bookUrl }
        val local = books.mapNotNull { b -> buildCacheBookItem(b, mode, manifests.firstOrNull { it.bookUrl == b.bookUrl }, dirNames) } +
            manifests.filter { it.bookUrl !in urls }.mapNotNull { buildCacheBookItem(it, mode) }
        val key = AppCloudStorage.cacheStorageKey()
        var remote = CacheCloudIndexStore.readLocal(key)
        if (AppCloudStorage.isOk() && NetworkUtils.isAvailable()) {
            runCatching { AppCloudStorage.downloadCacheIndex().items }.onSuccess {
                remote = it
                CacheCloudIndexStore.writeLocal(it, key)
            }
        }
        return mergeRemoteItemsForBook(local, remote, mode, null)
    }

    fun createAudioCachePackage(book: Book, cacheDir: File, tempDir: File, safeName: String, target: File): File {
        val dir = File(tempDir, safeName).apply { deleteRecursively(); mkdirs() }
        try {
            mergeAudioLocalIntoPackage(book, dir)
            if (!ZipUtils.zipFile(dir, target)) throw IllegalStateException(context.getString(io.legado.app.R.string.cache_manage_pack_failed))
            return target
        } finally {
            dir.deleteRecursively()
        }
    }

    /** The folder under [dir] that holds [manifestName] ([dir] itself when none does). */
    fun resolveCachePayloadDir(dir: File, manifestName: String): File =
        dir.walkTopDown().firstOrNull { it.isFile && it.name == manifestName }?.parentFile ?: dir

    fun copyDirectoryContents(src: File, dst: File, overwrite: Boolean) {
        src.walkTopDown().filter { it.isFile }.forEach { file ->
            val to = File(dst, file.relativeTo(src).path)
            if (overwrite || !to.exists()) file.copyTo(to, overwrite = true)
        }
    }

    /** The package's audio manifest with this device's media addresses over it. */
    fun mergeAudioLocalIntoPackage(book: Book, dir: File) {
        val file = File(dir, AUDIO_MANIFEST)
        val old = file.takeIf { it.isFile }?.let { runCatching { GSON.fromJson(it.readText(), AudioCacheManifest::class.java) }.getOrNull() }
        val urls = old?.resourceUrls.orEmpty() + appDb.bookChapterDao.getChapterList(book.bookUrl)
            .filter { !it.resourceUrl.isNullOrEmpty() }.associate { it.index to it.resourceUrl!! }
        file.writeText(GSON.toJson(AudioCacheManifest(book.bookUrl, book.name, book.author, urls)))
    }

    /** This device's chapter files over the package's, with a manifest counting them all. */
    fun mergeChapterLocalIntoPackage(book: Book, dir: File) {
        copyDirectoryContents(BookHelp.getCacheDir(book), dir, overwrite = true)
        val manifest = refreshManifest(book) ?: return
        val count = dir.list()?.count { it.endsWith(".nb") } ?: 0
        File(dir, CacheManifestHelper.FILE_NAME).writeText(GSON.toJson(manifest.copy(cachedChapterCount = count)))
    }

    fun restoreAudioCachePackage(book: Book, dir: File, strategy: CacheSyncStrategy) {
        val file = File(resolveCachePayloadDir(dir, AUDIO_MANIFEST), AUDIO_MANIFEST)
        val manifest = GSON.fromJson(file.readText(), AudioCacheManifest::class.java)
        val chapters = appDb.bookChapterDao.getChapterList(book.bookUrl)
        chapters.forEach { c ->
            val url = manifest.resourceUrls[c.index] ?: return@forEach
            if (strategy == CacheSyncStrategy.OVERWRITE || c.resourceUrl.isNullOrEmpty()) c.resourceUrl = url
        }
        appDb.bookChapterDao.update(*chapters.toTypedArray())
        refreshManifest(book)
    }

    fun restoreChapterCachePackage(book: Book, dir: File, item: CacheBookItem, strategy: CacheSyncStrategy) {
        val payload = resolveCachePayloadDir(dir, CacheManifestHelper.FILE_NAME)
        val target = BookHelp.getCacheDir(book).apply { mkdirs() }
        copyDirectoryContents(payload, target, strategy == CacheSyncStrategy.OVERWRITE || item.localCachedCount == 0)
        // the package's manifest stays when the book has no TOC here, so that it can go back on the shelf
        if (appDb.bookChapterDao.getChapterList(book.bookUrl).isNotEmpty()) refreshManifest(book)
    }

    fun hasRestoredLocalCache(book: Book, mode: CacheManageMode): Boolean =
        if (mode == CacheManageMode.AUDIO) CacheManifestHelper.read(book) != null else BookHelp.getChapterFiles(book).isNotEmpty()

    suspend fun replaceBookChapters(bookUrl: String, chapters: List<BookChapter>) {
        appDb.bookChapterDao.delByBook(bookUrl)
        appDb.bookChapterDao.insert(*chapters.toTypedArray())
    }

    suspend fun downloadRemoteCache(item: CacheBookItem, strategy: CacheSyncStrategy): Boolean {
        val name = item.remoteFileName ?: return false
        return DownloadRemoteCacheAction(name, item, this, strategy)()
    }

    /** Packs the book's cache (over the cloud's package when merging) and uploads it; the new index. */
    suspend fun uploadCacheItem(item: CacheBookItem, strategy: CacheSyncStrategy): List<CacheCloudIndexItem> {
        val remote = item.remoteFileName
        val zip = if (remote != null && strategy == CacheSyncStrategy.MERGE) {
            CreateMergedUploadPackageBlock(remote, item, this)()
        } else {
            CreateCachePackageBlock(item.book, this)()
        }
        try {
            val count = if (item.mode == CacheManageMode.AUDIO) item.localCachedCount
            else java.util.zip.ZipFile(zip).use { z -> z.entries().asSequence().count { it.name.endsWith(".nb") } }
            val indexItem = CacheCloudIndexItem(
                remote ?: zip.name, item.book.bookUrl, item.book.name, item.book.author, item.book.originName,
                item.mode.name, count, System.currentTimeMillis(),
            )
            return AppCloudStorage.uploadCachePackage(zip, indexItem)
                .also { CacheCloudIndexStore.writeLocal(it, AppCloudStorage.cacheStorageKey()) }
        } finally {
            zip.delete()
        }
    }

    /** Deletes the row's local cache, cloud package or both. */
    suspend fun deleteBookCache(item: CacheBookItem, target: CacheDeleteTarget): CacheDeleteResult {
        var local = 0
        var remote = 0
        var error: String? = null
        if (target.deleteLocal && item.localCachedCount > 0) {
            if (BookHelp.getCacheDir(item.book).deleteRecursively()) local = item.localCachedCount
        }
        if (target.deleteRemote && item.remoteFileName != null) {
            runCatching { AppCloudStorage.deleteCachePackage(item.remoteFileName) }
                .onSuccess { remote = 1; CacheCloudIndexStore.writeLocal(it, AppCloudStorage.cacheStorageKey()) }
                .onFailure { error = it.localizedMessage }
        }
        return CacheDeleteResult(local, remote, error)
    }
}
