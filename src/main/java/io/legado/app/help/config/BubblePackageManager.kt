/*
 * Keeps speech-bubble packages on disk, tracks the cloud's list of them and decides which package
 * the reader uses. Listing reads each local folder's manifest and fetches the cloud list, falling
 * back to a cache file per container. It then merges the two into one list with the built-in entry
 * first. Imports unzip into a throwaway staging folder and replace the package folder named after
 * the manifest's name; imports and saves hold one mutex. Applying wipes the active folder, copies
 * the package into it and records its dirName in preferences, which is why saving or deleting the
 * active package re-applies.
 */
package io.legado.app.help.config

import io.legado.app.help.AppCloudStorage
import io.legado.app.ui.association.BubbleImportPolicy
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import splitties.init.appCtx
import java.io.File
import java.io.IOException

/**
 * The reader's speech-bubble packages: a folder with [MANIFEST] (the [Config]) and the bubble
 * images. Local packages live under externalFiles/bubbles, the applied one is copied to the
 * active folder; the cloud holds zips per container and scope.
 */
object BubblePackageManager {

    /**
     * A folder without a readable manifest is left out by loadLocal, and a zip without one is
     * refused on import.
     */
    const val MANIFEST = "bubble.json"
    /**
     * The dirName of the built-in entry, and what activeDirName reports when nothing was ever
     * applied.
     */
    private const val BUILTIN_DIR = "builtin"
    private const val KEY_ACTIVE = "bubblePackageActive"

    /**
     * A blank name makes an import fail. An updatedAt of 0 is replaced by the cloud time when the
     * package comes from the cloud.
     */
    data class Config(
        val name: String = "",
        val updatedAt: Long = 0L,
    )

    /**
     * mergeEntries turns a LOCAL entry into BOTH when the cloud list has the same dirName.
     */
    enum class Source { BUILTIN, LOCAL, REMOTE, BOTH }

    /**
     * remoteUpdatedAt is the cloud's last-modified time, and 0 when the package was never seen
     * there. localDir is null for the built-in and remote entries, so callers fall back to
     * localDir(dirName).
     */
    data class Entry(
        val source: Source,
        val dirName: String,
        val remoteUpdatedAt: Long = 0L,
        val localDir: File? = null,
        val config: Config,
    )

    class EntryLoadSnapshot(
        val localEntries: List<Entry>,
        val remoteCache: List<Entry>,
    ) {
        /**
         * Recomputed on every read from the two lists rather than stored.
         */
        val mergedEntries: List<Entry> get() = mergeEntries(localEntries, remoteCache)
    }

    /**
     * Held by importZipInternal and addOrUpdate, which both delete and rewrite package folders.
     */
    private val importMutex = Mutex()

    /**
     * Created on every access, so listing and resolving never meet a missing root.
     */
    private val rootDir get() = appCtx.externalFiles.resolve("bubbles").apply { mkdirs() }

    val tempDir: File get() = appCtx.externalCache.resolve("bubbleTemp").apply { mkdirs() }

    /** The folder the reader draws the applied bubbles from (empty for the built-in ones). */
    val activeDir: File get() = appCtx.externalFiles.resolve("bubbleActive")

    /**
     * Has no folder: apply only clears activeDir for it, and deleteLocal ignores it.
     */
    private val builtinEntry = Entry(Source.BUILTIN, BUILTIN_DIR, config = Config("默认气泡"))

    private val sortComparator: Comparator<Entry> =
        BubblePackageManagerDirNameThenComparator(
            BubblePackageManagerNameThenComparator(
                BubblePackageManagerRemoteUpdatedAtThenComparator(
                    BubblePackageManagerUpdatedAtDescendingComparator()
                )
            )
        )

    /**
     * Not checked for existence. It gives the folder that a package of that dirName occupies or
     * would occupy.
     */
    fun localDir(dirName: String): File = rootDir.resolve(dirName)

    private fun readConfig(file: File): Config? =
        GSON.fromJsonObject<Config>(file.takeIf { it.isFile }?.readText()).getOrNull()

    fun loadLocal(): List<Entry> {
        // A folder whose manifest is missing or does not parse is dropped silently.
        val local = rootDir.listFiles().orEmpty().filter { it.isDirectory }.mapNotNull { dir ->
            readConfig(dir.resolve(MANIFEST))?.let { Entry(Source.LOCAL, dir.name, 0L, dir, it) }
        }
        // The built-in entry always comes first; only the local packages are sorted.
        return listOf(builtinEntry) + local.sortedWith(sortComparator)
    }

    /**
     * The container id is normalised so it can be used in a file name.
     */
    private fun remoteCacheFile(containerId: String) =
        tempDir.resolve("remote_${containerId.normalizeFileName()}.json")

    fun readRemoteCache(containerId: String): List<Entry> {
        if (containerId.isBlank()) return emptyList()
        val file = remoteCacheFile(containerId).takeIf { it.isFile } ?: return emptyList()
        // The cache maps dirName to cloud time. A missing or unreadable file gives an empty list.
        return GSON.fromJsonObject<Map<String, Long>>(file.readText()).getOrNull().orEmpty()
            .map { (dirName, time) -> remoteEntry(dirName, time) }
    }

    /**
     * A cloud package has no manifest yet, so its dirName is used as its name and the cloud time
     * as its updatedAt.
     */
    private fun remoteEntry(dirName: String, time: Long) =
        Entry(Source.REMOTE, dirName, time, null, Config(dirName, time))

    /** The cloud's packages, remembered per container; the remembered list when the cloud fails. */
    suspend fun loadRemoteOrCache(containerId: String, scope: String): List<Entry> {
        if (containerId.isBlank()) return emptyList()
        return runCatching {
            AppCloudStorage.listBubblePackages(containerId, scope).map {
                // The suffix is stripped so cloud names match local folder names, e.g. blue.zip
                // gives dirName blue.
                remoteEntry(it.name.removeSuffix(".zip"), it.lastModify)
            }
        }.onSuccess { list ->
            remoteCacheFile(containerId).writeText(GSON.toJson(list.associate { it.dirName to it.remoteUpdatedAt }))
        }.getOrElse { readRemoteCache(containerId) }
    }

    /** A folder on both sides becomes BOTH, keeping the local fields and the cloud time. */
    fun mergeEntries(local: List<Entry>, remote: List<Entry>): List<Entry> {
        // Example: local [builtin, A] and cloud [A at 5, B at 7] give builtin, then A as BOTH with
        // remoteUpdatedAt 5 and B as REMOTE, those two sorted.
        val remoteByDir = remote.associateBy { it.dirName }
        val merged = local.map { entry ->
            remoteByDir[entry.dirName]?.takeIf { entry.source != Source.BUILTIN }
                ?.let { entry.copy(source = Source.BOTH, remoteUpdatedAt = it.remoteUpdatedAt) }
                ?: entry
        }
        // Because the built-in dirName is in this set, a cloud package with that name is neither
        // merged nor listed.
        val localDirs = local.map { it.dirName }.toSet()
        val remoteOnly = remote.filter { it.dirName !in localDirs }
        return merged.filter { it.source == Source.BUILTIN } +
                (merged.filter { it.source != Source.BUILTIN } + remoteOnly).sortedWith(sortComparator)
    }

    suspend fun loadEntrySnapshot(containerId: String): EntryLoadSnapshot =
        io.legado.app.help.config.loadEntrySnapshot(containerId)

    suspend fun refreshEntries(snapshot: EntryLoadSnapshot, containerId: String, scope: String): List<Entry> =
        io.legado.app.help.config.refreshEntries(snapshot, containerId, scope)

    /** Unzips [zipFile] under the bubble limits and keeps it as a local package. */
    suspend fun importZipInternal(zipFile: File, fromRemote: Boolean, remoteUpdatedAt: Long): Entry =
        importMutex.withLock {
            // The zip's own size is checked before anything is extracted. The message gives the
            // limit in MiB, rounded down by integer division.
            if (zipFile.length() > BubbleImportPolicy.MAX_PACKAGE_BYTES) {
                throw IOException("气泡包超过 ${BubbleImportPolicy.MAX_PACKAGE_BYTES / 1024 / 1024} MiB")
            }
            // Each import gets a fresh staging folder, which the finally block removes whether the
            // import succeeds or throws.
            val staging = tempDir.resolve("import_${System.nanoTime()}")
            try {
                val extracted = extract(zipFile, staging)
                // A manifest with a blank name counts as missing, because the name decides the
                // target folder.
                val config = readConfig(extracted.manifestFile)?.takeIf { it.name.isNotBlank() }
                    ?: throw IOException("气泡包缺少 $MANIFEST")
                val stamped = if (fromRemote && config.updatedAt == 0L) {
                    config.copy(updatedAt = remoteUpdatedAt)
                } else config
                // The target folder comes from the manifest's name, not the zip's name, and any
                // existing package with that folder is deleted and replaced.
                val dir = localDir(stamped.name.normalizeFileName())
                FileUtils.delete(dir, true)
                // The copy starts at the manifest's parent, so a zip whose files sit inside one
                // top folder, such as pack/bubble.json, still imports the contents of pack.
                extracted.manifestFile.parentFile!!.copyRecursively(dir, true)
                // The manifest is rewritten so that a stamped updatedAt is kept on disk.
                dir.resolve(MANIFEST).writeText(GSON.toJson(stamped))
                // The entry is LOCAL even for a cloud import; remoteUpdatedAt carries the cloud
                // time.
                Entry(Source.LOCAL, dir.name, remoteUpdatedAt, dir, stamped)
            } finally {
                FileUtils.delete(staging, true)
            }
        }

    private fun extract(zipFile: File, staging: File): ExtractedBubblePackage {
        // Allows up to 1024 entries. Each entry may reach the soft package size, and all entries
        // together the hard package size.
        SafeZipExtractor.extract(
            zipFile, staging, SafeZipLimits(
                maxEntries = 1024,
                maxEntryBytes = BubbleImportPolicy.SOFT_PACKAGE_BYTES,
                maxTotalBytes = BubbleImportPolicy.MAX_PACKAGE_BYTES,
                maxCompressionRatio = 200
            )
        )
        val files = staging.walkTopDown().filter { it.isFile }.toList()
        // When several manifests exist, the shortest path wins, e.g. a/bubble.json over
        // a/b/bubble.json.
        val manifest = files.filter { it.name == MANIFEST }.minByOrNull { it.path.length }
            ?: throw IOException("气泡包缺少 $MANIFEST")
        return ExtractedBubblePackage(manifest, files.size, files.sumOf { it.length() })
    }

    suspend fun importZip(zipFile: File): Entry = io.legado.app.help.config.importZip(zipFile)

    suspend fun exportZip(entry: Entry): File = io.legado.app.help.config.exportZip(entry)

    suspend fun upload(entry: Entry, containerId: String, scope: String) =
        io.legado.app.help.config.upload(entry, containerId, scope)

    suspend fun download(entry: Entry, containerId: String, scope: String): Entry =
        io.legado.app.help.config.download(entry, containerId, scope)

    suspend fun deleteRemote(entry: Entry, containerId: String, scope: String) =
        io.legado.app.help.config.deleteRemote(entry, containerId, scope)

    /** Saves [config] into the entry's package (a new one for the built-in entry), renaming its folder with the name. */
    suspend fun addOrUpdate(config: Config, entry: Entry): Entry = importMutex.withLock {
        // Every save stamps the current time as updatedAt.
        val next = config.copy(updatedAt = System.currentTimeMillis())
        val dir = localDir(next.name.normalizeFileName())
        // For the built-in entry old is null, so editing it creates a new folder instead of moving
        // one.
        val old = entry.localDir ?: localDir(entry.dirName).takeIf { entry.source != Source.BUILTIN }
        // Renaming: when the new name maps to another folder, whatever sits there is deleted and
        // the old folder is moved onto it. A failed move throws through check.
        if (old != null && old.exists() && old != dir) {
            FileUtils.delete(dir, true)
            check(old.renameTo(dir)) { "气泡保存失败" }
        }
        dir.mkdirs()
        dir.resolve(MANIFEST).writeText(GSON.toJson(next))
        // Compares with the old dirName still stored in preferences. apply then copies the saved
        // package and stores its possibly new dirName. The built-in entry is excluded, so a
        // package made from it is not applied.
        val wasActive = activeDirName() == entry.dirName && entry.source != Source.BUILTIN
        val saved = Entry(Source.LOCAL, dir.name, entry.remoteUpdatedAt, dir, next)
        if (wasActive) apply(saved)
        saved
    }

    fun deleteLocal(entry: Entry) {
        if (entry.source == Source.BUILTIN) return
        FileUtils.delete(entry.localDir ?: localDir(entry.dirName), true)
        // Removing the applied package falls back to the built-in bubbles, which leaves activeDir
        // empty.
        if (activeDirName() == entry.dirName) apply(builtinEntry)
    }

    /** The dirName of the applied package; the built-in one when none was applied. */
    fun activeDirName(): String = appCtx.getPrefString(KEY_ACTIVE) ?: BUILTIN_DIR

    /** Copies the package into [activeDir] and remembers it; a REMOTE entry must be downloaded first. */
    fun apply(entry: Entry) {
        // Cleared first so that files of the previous package do not remain. For the built-in
        // entry it stays empty.
        FileUtils.delete(activeDir, true)
        if (entry.source != Source.BUILTIN) {
            val dir = entry.localDir ?: localDir(entry.dirName)
            // Throws for a REMOTE entry, or for a folder that lost its manifest, before anything
            // is copied or stored.
            if (!dir.resolve(MANIFEST).isFile) throw IOException("气泡包不在本地: ${entry.config.name}")
            dir.copyRecursively(activeDir, true)
        }
        appCtx.putPrefString(KEY_ACTIVE, entry.dirName)
    }
}
