package io.legado.app.help

import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.gson.reflect.TypeToken
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.ReplaceRule
import io.legado.app.help.book.CacheCloudIndex
import io.legado.app.help.book.CacheCloudIndexItem
import io.legado.app.help.config.LocalConfig
import io.legado.app.lib.cloud.CloudStorageFile
import io.legado.app.lib.cloud.S3Client
import io.legado.app.lib.cloud.S3Container
import io.legado.app.utils.GSON
import io.legado.app.utils.compress.SafeZipExtractor
import io.legado.app.utils.compress.SafeZipLimits
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import splitties.init.appCtx
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The app's cloud storage: S3-style containers (kept as JSON in the preferences). Backups and the
 * book-cache packages live in the first enabled container; appearance packages go to the container
 * and scope (top folder) that their screen chose.
 */
object AppCloudStorage {

    private const val KEY_CONTAINERS = "s3Containers"
    /** The backup files (of [backupTables]) that a restore leaves alone. */
    const val KEY_BACKUP_IGNORE = "backupIgnore"
    private const val BACKUP_DIR = "backup/"
    private const val CACHE_DIR = "cache/"
    private const val CACHE_INDEX = "index.json"
    private val backupLimits = SafeZipLimits(64, 64L shl 20, 256L shl 20, 200)

    /** The backup rows, one JSON list per file of the backup zip, as [backup] writes it. */
    private val backupTables = listOf(
        "bookshelf.json" to { json: String ->
            appDb.bookDao.insert(*GSON.fromJson<List<Book>>(json, object : TypeToken<List<Book>>() {}.type).toTypedArray())
        },
        "replaceRule.json" to { json: String ->
            val rules = GSON.fromJson<List<ReplaceRule>>(json, object : TypeToken<List<ReplaceRule>>() {}.type)
                .toTypedArray()
            // a rule restored again replaces the one of its id
            appDb.replaceRuleDao.delete(*rules)
            appDb.replaceRuleDao.insert(*rules)
            Unit
        },
    )

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(appCtx)

    fun listContainers(): List<S3Container> {
        val json = prefs.getString(KEY_CONTAINERS, null) ?: return emptyList()
        return runCatching {
            GSON.fromJson<List<S3Container>>(json, object : TypeToken<List<S3Container>>() {}.type)
        }.getOrNull().orEmpty()
    }

    fun saveContainers(containers: List<S3Container>) {
        prefs.edit { putString(KEY_CONTAINERS, GSON.toJson(containers)) }
    }

    private fun defaultContainer() = listContainers().firstOrNull { it.enabled }

    private fun client(containerId: String): S3Client {
        val container = listContainers().firstOrNull { it.id == containerId }
            ?: throw IllegalStateException("no cloud container $containerId")
        return S3Client(container)
    }

    private fun defaultClient() =
        S3Client(defaultContainer() ?: throw IllegalStateException("no cloud container is set"))

    /** True when a container is set for backups and caches. */
    fun isOk(): Boolean = defaultContainer() != null

    /** Backups in the cloud, newest first. */
    suspend fun backups(): List<CloudStorageFile> = withContext(Dispatchers.IO) {
        if (!isOk()) return@withContext emptyList()
        defaultClient().list(BACKUP_DIR).filter { it.name.endsWith(".zip") }
            .sortedByDescending { it.lastModify }
    }

    /** The newest backup, or null without a container or a backup. */
    suspend fun lastBackup(): Result<CloudStorageFile?> = runCatching { backups().firstOrNull() }

    /** Zips the rows of each backup file and uploads them as a new backup, the newest; gives its name. */
    suspend fun backup(): String = withContext(Dispatchers.IO) {
        val name = "backup${SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ROOT).format(Date())}.zip"
        val rows = mapOf("bookshelf.json" to appDb.bookDao.getAll(), "replaceRule.json" to appDb.replaceRuleDao.all)
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                rows.forEach { (fileName, list) ->
                    zip.putNextEntry(ZipEntry(fileName))
                    zip.write(GSON.toJson(list).toByteArray())
                }
            }
        }
        defaultClient().put(BACKUP_DIR + name, zip.toByteArray())
        // the start offers only a backup newer than this one
        LocalConfig.lastBackup = backups().first { it.name == name }.lastModify
        name
    }

    /**
     * Downloads the backup [name] and puts its rows into the database, less the ignored files;
     * remembers its time as the last restored backup.
     */
    suspend fun restore(name: String) = withContext(Dispatchers.IO) {
        val file = backups().firstOrNull { it.name == name }
            ?: throw IllegalStateException("no backup $name")
        val zip = File(appCtx.cacheDir, "restore/$name")
        val dir = File(appCtx.cacheDir, "restore/unzipped").apply { deleteRecursively() }
        try {
            defaultClient().download(file.path, zip)
            SafeZipExtractor.extract(zip, dir, backupLimits)
            val ignored = prefs.getStringSet(KEY_BACKUP_IGNORE, null).orEmpty()
            backupTables.filter { it.first !in ignored }.forEach { (fileName, insert) ->
                File(dir, fileName).takeIf { it.isFile }?.let { insert(it.readText()) }
            }
            LocalConfig.lastBackup = file.lastModify
        } finally {
            zip.delete()
            dir.deleteRecursively()
        }
    }

    /** Tells apart the cache indexes of different storages. */
    fun cacheStorageKey(): String =
        defaultContainer()?.run { "$endpoint/$bucket/${rootPath.trim('/')}" }.orEmpty()

    suspend fun downloadCachePackage(name: String, file: File) = withContext(Dispatchers.IO) {
        defaultClient().download(CACHE_DIR + name, file)
    }

    /** The cloud's list of cache packages; empty when it has none yet. */
    suspend fun downloadCacheIndex(): CacheCloudIndex = withContext(Dispatchers.IO) {
        defaultClient().getOrNull(CACHE_DIR + CACHE_INDEX)
            ?.let { GSON.fromJson(it.decodeToString(), CacheCloudIndex::class.java) } ?: CacheCloudIndex()
    }

    /** Uploads a cache package and puts it in the index (replacing the entry of its file name). */
    suspend fun uploadCachePackage(file: File, item: CacheCloudIndexItem) = withContext(Dispatchers.IO) {
        defaultClient().put(CACHE_DIR + item.fileName, file)
        val items = downloadCacheIndex().items.filter { it.fileName != item.fileName } + item
        defaultClient().put(CACHE_DIR + CACHE_INDEX, GSON.toJson(CacheCloudIndex(items)).toByteArray())
        items
    }

    /** Deletes a cache package and its index entry. */
    suspend fun deleteCachePackage(fileName: String) = withContext(Dispatchers.IO) {
        defaultClient().delete(CACHE_DIR + fileName)
        val items = downloadCacheIndex().items.filter { it.fileName != fileName }
        defaultClient().put(CACHE_DIR + CACHE_INDEX, GSON.toJson(CacheCloudIndex(items)).toByteArray())
        items
    }

    /** The container folder of the [kind] packages ("themes", "topBars", "navigationBars", "covers") of one mode. */
    private fun modeDir(scope: String, kind: String, night: Boolean) = "$scope/$kind/${if (night) "night" else "day"}/"

    private fun bubbleKey(scope: String, dirName: String) = "$scope/bubbles/$dirName.zip"

    suspend fun listPackages(kind: String, night: Boolean, containerId: String, scope: String) =
        withContext(Dispatchers.IO) { client(containerId).list(modeDir(scope, kind, night)).filter { it.name.endsWith(".zip") } }

    suspend fun uploadPackage(kind: String, night: Boolean, dirName: String, zip: File, containerId: String, scope: String) =
        withContext(Dispatchers.IO) { client(containerId).put(modeDir(scope, kind, night) + "$dirName.zip", zip) }

    suspend fun downloadPackage(kind: String, night: Boolean, dirName: String, dest: File, containerId: String, scope: String) =
        withContext(Dispatchers.IO) { client(containerId).download(modeDir(scope, kind, night) + "$dirName.zip", dest) }

    suspend fun deletePackage(kind: String, night: Boolean, dirName: String, containerId: String, scope: String) =
        withContext(Dispatchers.IO) { client(containerId).delete(modeDir(scope, kind, night) + "$dirName.zip") }

    suspend fun uploadThemePackage(night: Boolean, dirName: String, zip: File, containerId: String, scope: String) =
        uploadPackage("themes", night, dirName, zip, containerId, scope)

    suspend fun downloadThemePackage(night: Boolean, dirName: String, dest: File, containerId: String, scope: String) =
        downloadPackage("themes", night, dirName, dest, containerId, scope)

    suspend fun deleteThemePackage(night: Boolean, dirName: String, containerId: String, scope: String) =
        deletePackage("themes", night, dirName, containerId, scope)

    suspend fun uploadBubblePackage(dirName: String, zip: File, containerId: String, scope: String) =
        withContext(Dispatchers.IO) { client(containerId).put(bubbleKey(scope, dirName), zip) }

    suspend fun downloadBubblePackage(dirName: String, dest: File, containerId: String, scope: String) =
        withContext(Dispatchers.IO) { client(containerId).download(bubbleKey(scope, dirName), dest) }

    suspend fun listBubblePackages(containerId: String, scope: String) =
        withContext(Dispatchers.IO) {
            client(containerId).list(bubbleKey(scope, "").removeSuffix(".zip")).filter { it.name.endsWith(".zip") }
        }

    suspend fun deleteBubblePackage(dirName: String, containerId: String, scope: String) =
        withContext(Dispatchers.IO) { client(containerId).delete(bubbleKey(scope, dirName)) }

    suspend fun uploadCoverCollectionPackage(night: Boolean, dirName: String, zip: File, containerId: String, scope: String) =
        uploadPackage("covers", night, dirName, zip, containerId, scope)
}
