/*
 * Stores cover-image collections separately for day and night mode. Each mode keeps an index.json
 * and one folder per collection, whose images are referenced by absolute path. Zip imports unzip
 * into staging, pick the image files and pass them to saveWithImages, which rebuilds the images
 * folder and hands the new paths to updateCollection. The import mutex keeps imports and deletions
 * from overlapping. Cloud listings are fetched per mode and container and cached to a temp file,
 * and a download turns a remote entry into a local one through the same import path. Preferences
 * hold the applied id per mode, from which defaultCover picks an image for each book.
 */
package io.legado.app.help.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.help.AppCloudStorage
import io.legado.app.utils.FileUtils
import io.legado.app.utils.GSON
import io.legado.app.utils.compress.SafeZipExtractor
import io.legado.app.utils.compress.SafeZipLimits
import io.legado.app.utils.externalCache
import io.legado.app.utils.externalFiles
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.getPrefString
import io.legado.app.utils.normalizeFileName
import io.legado.app.utils.putPrefString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import splitties.init.appCtx
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Named sets of cover images, one index per day and night mode. A collection's images live in
 * its own folder (named by its id, which is also its cloud name); the cloud holds one zip per
 * collection (collection.json and images/).
 */
object CoverCollectionManager {

    /**
     * The default cloud scope of the cloud calls here.
     */
    const val SCOPE = "cover"
    /**
     * 64 MiB (64 shifted left by 20 bits). It limits the zip file and each entry, and twice this
     * limits the total extracted size.
     */
    private const val MAX_ZIP_BYTES = 64L shl 20
    /**
     * Compared with lowercased extensions, so JPG and Png also match.
     */
    private val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp")

    /**
     * images holds absolute paths to files in the collection's images folder; isNight selects
     * which mode's index the collection belongs to.
     */
    data class Collection(
        val id: String = "",
        val name: String = "",
        val isNight: Boolean = false,
        val updatedAt: Long = 0L,
        val images: List<String> = emptyList(),
    )

    /**
     * importZipInternal marks a collection fetched from the cloud as BOTH.
     */
    enum class Source { LOCAL, REMOTE, BOTH }

    /**
     * dirName equals the collection id, which is also the collection's zip name in the cloud.
     */
    data class Entry(
        val collection: Collection,
        val source: Source,
        val dirName: String,
        val remoteUpdatedAt: Long = 0L,
    )

    /**
     * Held by both zip imports and by deleteLocal, so an import and a deletion never run at the
     * same time.
     */
    private val importMutex = Mutex()

    /**
     * Created on each access. Day and night collections never share a folder or an index.
     */
    private fun modeDir(isNight: Boolean) =
        appCtx.externalFiles.resolve("coverCollections").resolve(if (isNight) "night" else "day").apply { mkdirs() }

    val tempDir: File get() = appCtx.externalCache.resolve("coverTemp").apply { mkdirs() }

    /**
     * The first enabled container. With none, the id is empty and loadRemoteOrCache returns an
     * empty list.
     */
    private fun defaultContainerId() = AppCloudStorage.listContainers().firstOrNull { it.enabled }?.id.orEmpty()

    /**
     * A missing or unreadable index gives an empty list.
     */
    fun loadIndex(isNight: Boolean): List<Collection> =
        GSON.fromJsonObject<List<Collection>>(modeDir(isNight).resolve("index.json").takeIf { it.isFile }?.readText())
            .getOrNull().orEmpty()

    fun saveIndex(isNight: Boolean, index: List<Collection>) {
        modeDir(isNight).resolve("index.json").writeText(GSON.toJson(index))
    }

    /**
     * The folder name is the id, not the display name.
     */
    fun collectionDir(collection: Collection): String = collection.id

    private fun appliedKey(isNight: Boolean) = if (isNight) "coverCollectionNight" else "coverCollectionDay"

    /** The id of the collection that gives the default covers of that mode, or null for the plain cover. */
    fun appliedId(isNight: Boolean): String? = appCtx.getPrefString(appliedKey(isNight))?.takeIf { it.isNotEmpty() }

    /**
     * null is stored as an empty string, which appliedId reads back as null.
     */
    fun setApplied(isNight: Boolean, id: String?) = appCtx.putPrefString(appliedKey(isNight), id.orEmpty())

    /** The default cover of a book without one: an image of the applied collection, the same one for the same book. */
    fun defaultCover(name: String?, author: String?): String? {
        val night = AppConfig.isNightTheme
        val id = appliedId(night) ?: return null
        // Paths whose files are gone are dropped before choosing, so the count covers only
        // existing images.
        val images = loadIndex(night).firstOrNull { it.id == id }?.images.orEmpty().filter { File(it).isFile }
        if (images.isEmpty()) return null
        // Name and author are joined by a NUL character, so ("ab","c") and ("a","bc") hash
        // differently. floorMod keeps the index non-negative, e.g. hash -7 with 3 images gives 2.
        // Adding or removing images can change the cover a book gets.
        return images[Math.floorMod("$name\u0000$author".hashCode(), images.size)]
    }

    /**
     * Lives under the mode's folder, so isNight must match the index the collection is stored in.
     */
    private fun imagesDir(collection: Collection) =
        modeDir(collection.isNight).resolve(collectionDir(collection)).resolve("images")

    /** The local collections merged with the cloud's (the remembered cloud list when it fails). */
    suspend fun loadEntries(
        isNight: Boolean,
        containerId: String = defaultContainerId(),
        scope: String = SCOPE
    ): List<Entry> = loadCoverEntries(isNight, containerId, scope)

    /**
     * One cache per mode and container; the container id is normalised for use in a file name.
     */
    private fun remoteCacheFile(isNight: Boolean, containerId: String) =
        tempDir.resolve("remote_${if (isNight) "night" else "day"}_${containerId.normalizeFileName()}.json")

    suspend fun loadRemoteOrCache(isNight: Boolean, containerId: String, scope: String): List<Entry> {
        if (containerId.isBlank()) return emptyList()
        val times = runCatching {
            // Zip names minus .zip become ids mapped to their last-modified times. On failure, the
            // cached map from the last success is used.
            AppCloudStorage.listPackages("covers", isNight, containerId, scope)
                .associate { it.name.removeSuffix(".zip") to it.lastModify }
        }.onSuccess {
            remoteCacheFile(isNight, containerId).writeText(GSON.toJson(it))
        }.getOrElse {
            GSON.fromJsonObject<Map<String, Long>>(
                remoteCacheFile(isNight, containerId).takeIf { file -> file.isFile }?.readText()
            ).getOrNull().orEmpty()
        }
        // A remote collection has no collection.json yet, so its id also serves as its name and it
        // has no images.
        return times.map { (dirName, time) ->
            Entry(Collection(dirName, dirName, isNight, time), Source.REMOTE, dirName, time)
        }
    }

    /** A REMOTE entry is fetched from the cloud and kept locally (then BOTH); others are returned as they are. */
    suspend fun download(
        entry: Entry,
        containerId: String = defaultContainerId(),
        scope: String = SCOPE
    ): Entry {
        // Entries that are not REMOTE are returned unchanged without contacting the cloud.
        if (entry.source != Source.REMOTE) return entry
        val zip = tempDir.resolve("download_${entry.dirName}.zip")
        AppCloudStorage.downloadPackage("covers", entry.collection.isNight, entry.dirName, zip, containerId, scope)
        return try {
            // With fromRemote set, the result is BOTH and stamped with the cloud time when that
            // time is positive.
            importZipInternal(zip, entry.collection.isNight, true, entry.remoteUpdatedAt)
        } finally {
            zip.delete()
        }
    }

    suspend fun upload(entry: Entry, containerId: String = defaultContainerId(), scope: String = SCOPE) =
        uploadCollection(entry, containerId, scope)

    suspend fun exportZip(entry: Entry): File = entry.exportCoverCollectionZip()

    /** Imports a collection zip or a wrapped asset package into the [isNight] index. */
    suspend fun import(file: File, isNight: Boolean): Collection = importCoverCollectionPackage(file, isNight)

    suspend fun update(collection: Collection): Collection = updateCollection(collection)

    suspend fun rename(collection: Collection, name: String): Collection = renameCoverCollection(collection, name)

    /** A file in [dir] named [name], or name_1, name_2… when that one is taken. */
    fun uniqueFile(dir: File, name: String): File {
        var file = File(dir, name)
        var i = 1
        // The suffix is always built from the original name, e.g. a.jpg gives a_1.jpg, then
        // a_2.jpg, and a name without a dot such as img gives img_1.
        while (file.exists()) {
            file = File(dir, "${name.substringBeforeLast('.')}_$i" +
                    (name.substringAfterLast('.', "").takeIf { it.isNotEmpty() }?.let { ".$it" } ?: ""))
            i++
        }
        return file
    }

    private fun extract(zipFile: File): File {
        // The size is checked before unzipping. The caller owns the returned staging folder and
        // must delete it.
        if (zipFile.length() > MAX_ZIP_BYTES) throw IOException(appCtx.getString(R.string.wrong_format))
        val staging = tempDir.resolve("import_${System.nanoTime()}")
        SafeZipExtractor.extract(zipFile, staging, SafeZipLimits(
            maxEntries = 2048,
            maxEntryBytes = MAX_ZIP_BYTES,
            maxTotalBytes = MAX_ZIP_BYTES * 2,
            maxCompressionRatio = 200
        ))
        return staging
    }

    /** Copies [files] into the collection's folder and saves it with their paths in that order. */
    private suspend fun saveWithImages(collection: Collection, files: List<File>): Collection {
        val dir = imagesDir(collection)
        // Wiping first means a re-import replaces the old images instead of adding to them.
        FileUtils.delete(dir, true)
        dir.mkdirs()
        // The files are copied because they sit in staging, which the callers delete afterwards. A
        // name that normalises to blank becomes image.<ext>, clashes get _1, _2, and the list
        // keeps the order of files.
        val images = files.map { file ->
            uniqueFile(dir, file.name.normalizeFileName().ifBlank { "image.${file.extension}" })
                .also { file.copyTo(it) }.absolutePath
        }
        return updateCollection(collection.copy(images = images))
    }

    /** Reads collection.json of a collection zip and keeps its images as a local collection. */
    suspend fun importZipInternal(file: File, isNight: Boolean, fromRemote: Boolean, remoteUpdatedAt: Long): Entry =
        importMutex.withLock {
            withContext(Dispatchers.IO) {
                val staging = extract(file)
                try {
                    // When several collection.json files exist, the shortest path is taken.
                    val json = staging.walkTopDown().filter { it.isFile && it.name == "collection.json" }
                        .minByOrNull { it.path.length }
                    val parsed = GSON.fromJsonObject<Collection>(json?.readText()).getOrNull()
                        ?: throw IOException(appCtx.getString(R.string.wrong_format))
                    // Image paths in collection.json are resolved against the folder that holds
                    // it.
                    val base = json!!.parentFile!!.canonicalFile
                    // After canonicalisation, only existing files inside staging are kept, so an
                    // entry like ../x.jpg or an absolute path elsewhere is dropped. For example,
                    // images/a.jpg next to pack/collection.json becomes pack/images/a.jpg.
                    val files = parsed.images.map { File(base, it).canonicalFile }
                        .filter { it.isFile && it.path.startsWith(staging.canonicalPath + File.separator) }
                    if (files.isEmpty()) throw IOException(appCtx.getString(R.string.cover_collection_no_images_to_export))
                    // The stored id is kept only when it is already a valid file name, i.e.
                    // normalising does not change it; otherwise a new id is made. Reusing an id
                    // rewrites that collection's images folder.
                    val id = parsed.id.takeIf { it.isNotBlank() && it.normalizeFileName() == it } ?: newId()
                    val collection = saveWithImages(parsed.copy(
                        id = id,
                        name = parsed.name.ifBlank { file.nameWithoutExtension },
                        isNight = isNight,
                        updatedAt = if (fromRemote && remoteUpdatedAt > 0) remoteUpdatedAt else System.currentTimeMillis()
                    ), files)
                    Entry(collection, if (fromRemote) Source.BOTH else Source.LOCAL, collectionDir(collection), remoteUpdatedAt)
                } finally {
                    FileUtils.delete(staging, true)
                }
            }
        }

    /** A gallery of bare images (no collection.json): the images in file-name order under [name]. */
    suspend fun importRedCoverCollection(file: File, name: String, isNight: Boolean): Collection =
        importMutex.withLock {
            withContext(Dispatchers.IO) {
                val staging = extract(file)
                try {
                    // Image files at any depth count, and every other file is ignored.
                    val files = staging.walkTopDown()
                        .filter { it.isFile && it.extension.lowercase() in imageExtensions }
                        .sortedWith(ImportRedCoverGalleryComparator<File>()).toList()
                    if (files.isEmpty()) throw IOException(appCtx.getString(R.string.wrong_format))
                    saveWithImages(Collection(newId(), name, isNight, System.currentTimeMillis()), files)
                } finally {
                    FileUtils.delete(staging, true)
                }
            }
        }

    /**
     * The first 8 characters of a random UUID string, which are hex digits.
     */
    private fun newId() = UUID.randomUUID().toString().substring(0, 8)

    /** A new empty collection named [name]. */
    suspend fun create(name: String, isNight: Boolean): Collection =
        updateCollection(Collection(newId(), name.trim(), isNight, System.currentTimeMillis()))

    /** Adds the chosen images to the collection's folder. */
    suspend fun addImages(collection: Collection, uris: List<Uri>): Collection = withContext(Dispatchers.IO) {
        val dir = imagesDir(collection).apply { mkdirs() }
        // The name comes from the uri's last path segment, normalised. Without a dot .jpg is
        // added, e.g. photo becomes photo.jpg, and with no segment the name is image.jpg. A uri
        // the resolver returns no stream for is skipped.
        val added = uris.mapNotNull { uri ->
            val name = uri.lastPathSegment?.substringAfterLast('/')?.normalizeFileName()
                ?.let { if ('.' in it) it else "$it.jpg" } ?: "image.jpg"
            appCtx.contentResolver.openInputStream(uri)?.use { input ->
                uniqueFile(dir, name).also { target -> target.outputStream().use { input.copyTo(it) } }.absolutePath
            }
        }
        // New paths are appended after the existing ones.
        updateCollection(collection.copy(images = collection.images + added, updatedAt = System.currentTimeMillis()))
    }

    suspend fun removeImage(collection: Collection, path: String): Collection = withContext(Dispatchers.IO) {
        // The file is deleted only when it lies under this collection's images folder, but the
        // path leaves the list either way.
        if (File(path).canonicalPath.startsWith(imagesDir(collection).canonicalPath)) File(path).delete()
        updateCollection(collection.copy(images = collection.images - path, updatedAt = System.currentTimeMillis()))
    }

    /** Removes the local collection (its index entry and images); the cloud copy stays. */
    suspend fun deleteLocal(collection: Collection) = importMutex.withLock {
        withContext(Dispatchers.IO) {
            // The index entry goes first and the folder second; the applied ids in preferences are
            // not touched.
            saveIndex(collection.isNight, loadIndex(collection.isNight).filter { it.id != collection.id })
            FileUtils.delete(modeDir(collection.isNight).resolve(collectionDir(collection)), true)
        }
    }
}
