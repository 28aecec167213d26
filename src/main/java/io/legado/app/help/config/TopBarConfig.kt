package io.legado.app.help.config

import android.content.Context
import io.legado.app.help.AppCloudStorage
import io.legado.app.utils.GSON
import io.legado.app.utils.compress.SafeZipExtractor
import io.legado.app.utils.compress.SafeZipLimits
import io.legado.app.utils.compress.ZipUtils
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.getPrefString
import io.legado.app.utils.putPrefString
import splitties.init.appCtx
import java.io.File
import java.io.IOException

/**
 * Top-bar packages of the main pages, day and night apart: the built-in "default" bar, local
 * packages (a folder with config.json under the files dir) and packages in a cloud container. The
 * applied package's folder name is kept per mode in the prefs; blank colours keep the theme's.
 */
object TopBarConfig {

    enum class Source { BUILTIN, LOCAL, REMOTE, BOTH }

    data class Config(
        val name: String = "",
        val isNightMode: Boolean = false,
        val backgroundColor: String = "",
        val borderColor: String = "",
    )

    data class Entry(val dirName: String, val source: Source, val config: Config, val remoteUpdatedAt: Long = 0L)

    private const val DEFAULT = "default"
    private val zipLimits = SafeZipLimits(16, 1024 * 1024, 4 * 1024 * 1024, 200)

    private fun modeName(isNight: Boolean) = if (isNight) "night" else "day"

    private fun rootDir(isNight: Boolean) = File(appCtx.filesDir, "topBar/" + modeName(isNight))

    private fun defaultEntry(isNight: Boolean) =
        Entry(DEFAULT, Source.BUILTIN, Config("默认顶栏", isNight))

    fun activeDirName(isNight: Boolean): String =
        appCtx.getPrefString("topBar_" + modeName(isNight), DEFAULT) ?: DEFAULT

    /** The applied package's config, or null for the built-in bar. */
    fun activeConfig(isNight: Boolean): Config? =
        activeDirName(isNight).takeIf { it != DEFAULT }?.let { readConfig(File(rootDir(isNight), it)) }

    private fun readConfig(dir: File): Config? =
        GSON.fromJsonObject<Config>(runCatching { File(dir, "config.json").readText() }.getOrNull()).getOrNull()

    private fun loadLocal(isNight: Boolean): List<Entry> =
        listOf(defaultEntry(isNight)) + rootDir(isNight).listFiles().orEmpty()
            .filter { it.isDirectory && it.name != DEFAULT }
            .mapNotNull { dir -> readConfig(dir)?.let { Entry(dir.name, Source.LOCAL, it.copy(isNightMode = isNight)) } }

    fun loadLocalOnlyForKit(isNight: Boolean): List<Entry> = loadLocal(isNight)

    /** Local packages merged by folder name with the container's (BOTH when on both sides), sorted. */
    suspend fun loadEntries(
        context: Context,
        isNight: Boolean,
        includeRemote: Boolean,
        containerId: String,
        scope: String
    ): List<Entry> {
        val local = loadLocal(isNight)
        val remote = if (includeRemote && containerId.isNotBlank()) {
            AppCloudStorage.listPackages("topBars", isNight, containerId, scope).map {
                val dirName = it.name.removeSuffix(".zip")
                Entry(dirName, Source.REMOTE, Config(dirName, isNight), it.lastModify)
            }
        } else emptyList()
        return mergePackageEntries(
            local, remote, Entry::dirName, Entry::source, { it.config.name },
            { entry, cloud -> entry.copy(source = Source.BOTH, remoteUpdatedAt = cloud.remoteUpdatedAt) },
            Source.BUILTIN, Source.REMOTE
        )
    }

    fun apply(entry: Entry) {
        appCtx.putPrefString("topBar_" + modeName(entry.config.isNightMode), entry.dirName)
    }

    /** Saves [config] over [old]'s folder, or as a new package whose name must not clash. */
    suspend fun addOrUpdate(config: Config, old: Entry?): Entry {
        val name = config.name.trim()
        require(name.isNotEmpty() && name != DEFAULT) { appCtx.getString(io.legado.app.R.string.top_bar_name) }
        val isNight = config.isNightMode
        val dirName = old?.dirName ?: name.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        require(old != null || !File(rootDir(isNight), dirName).exists()) {
            appCtx.getString(io.legado.app.R.string.top_bar_name_exists)
        }
        val dir = File(rootDir(isNight), dirName).apply { mkdirs() }
        val saved = config.copy(name = name)
        File(dir, "config.json").writeText(GSON.toJson(saved))
        return Entry(dirName, Source.LOCAL, saved)
    }

    fun deleteLocal(entry: Entry) {
        if (entry.source == Source.BUILTIN) return
        val isNight = entry.config.isNightMode
        File(rootDir(isNight), entry.dirName).deleteRecursively()
        if (activeDirName(isNight) == entry.dirName) apply(defaultEntry(isNight))
    }

    suspend fun deleteRemote(entry: Entry, containerId: String, scope: String) {
        if (entry.source == Source.BUILTIN) return
        AppCloudStorage.deletePackage("topBars", entry.config.isNightMode, entry.dirName, containerId, scope)
    }

    suspend fun delete(entry: Entry, containerId: String, scope: String) {
        if (entry.source != Source.REMOTE) deleteLocal(entry)
        if (entry.source == Source.REMOTE || entry.source == Source.BOTH) deleteRemote(entry, containerId, scope)
    }

    suspend fun exportZip(entry: Entry): File {
        require(entry.source != Source.BUILTIN) { "内置顶栏不可导出" }
        val zip = File(appCtx.cacheDir, "topBar/${entry.dirName}.zip").apply { delete() }
        if (!ZipUtils.zipFile(File(rootDir(entry.config.isNightMode), entry.dirName), zip)) {
            throw IOException("zip failed: ${entry.dirName}")
        }
        return zip
    }

    /** A zip with config.json becomes a new local package (of the mode its config names). */
    suspend fun importZip(file: File): Entry {
        val staging = File(appCtx.cacheDir, "topBar/import_" + System.nanoTime())
        try {
            SafeZipExtractor.extract(file, staging, zipLimits)
            val config = readConfig(staging) ?: throw IOException(appCtx.getString(io.legado.app.R.string.wrong_format))
            return addOrUpdate(config, null)
        } finally {
            staging.deleteRecursively()
        }
    }

    suspend fun upload(entry: Entry, containerId: String, scope: String) {
        AppCloudStorage.uploadPackage("topBars", entry.config.isNightMode, entry.dirName, exportZip(entry), containerId, scope)
    }

    /** Fetches the container's copy (a package only on this device stays as it is) into the local folder of the same name; the entry becomes BOTH. */
    suspend fun download(entry: Entry, containerId: String, scope: String): Entry {
        if (entry.source == Source.BUILTIN || entry.source == Source.LOCAL) return entry
        val isNight = entry.config.isNightMode
        val dir = File(rootDir(isNight), entry.dirName)
        downloadPackageDir("topBars", isNight, entry.dirName, dir, zipLimits, containerId, scope)
        val config = readConfig(dir) ?: throw IOException(appCtx.getString(io.legado.app.R.string.wrong_format))
        return Entry(entry.dirName, Source.BOTH, config.copy(isNightMode = isNight), entry.remoteUpdatedAt)
    }
}
