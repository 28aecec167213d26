package io.legado.app.help.config

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.legado.app.R
import io.legado.app.help.AppCloudStorage
import io.legado.app.utils.GSON
import io.legado.app.utils.compress.SafeZipExtractor
import io.legado.app.utils.compress.SafeZipLimits
import io.legado.app.utils.compress.ZipUtils
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.getPrefString
import io.legado.app.utils.normalizeFileName
import io.legado.app.utils.putPrefString
import splitties.init.appCtx
import java.io.File
import java.io.IOException

/**
 * Bottom-bar icon packages, day and night apart: the built-in "default" icons, local packages (a
 * folder with config.json and the icon pictures) and packages in a cloud container. [Config.icons]
 * maps an icon's key (the bar item's key, with "_selected" for its selected look and "_single"
 * for the sidebar) to its picture's file name. The applied package is kept per mode in the prefs.
 */
object NavigationBarIconConfig {

    enum class Source { BUILTIN, LOCAL, REMOTE, BOTH }

    data class Config(
        val name: String = "",
        val isNightMode: Boolean = false,
        val icons: Map<String, String> = emptyMap(),
        val sidebarBackground: String? = null,
    )

    data class Entry(val dirName: String, val source: Source, val config: Config, val remoteUpdatedAt: Long = 0L)

    /** The name of a package of the third-party icon format. */
    data class RedNameMeta(val name: String = "")

    private const val DEFAULT = "default"
    private val zipLimits = SafeZipLimits(64, 4L shl 20, 32L shl 20, 200)

    private fun modeName(isNight: Boolean) = if (isNight) "night" else "day"

    private fun rootDir(isNight: Boolean) = File(appCtx.filesDir, "navigationBar/" + modeName(isNight))

    fun packageDir(entry: Entry) = File(rootDir(entry.config.isNightMode), entry.dirName)

    private fun defaultEntry(isNight: Boolean) =
        Entry(DEFAULT, Source.BUILTIN, Config(appCtx.getString(R.string.navigation_bar_default), isNight))

    fun activeDirName(isNight: Boolean): String =
        appCtx.getPrefString("navigationBar_" + modeName(isNight), DEFAULT) ?: DEFAULT

    /** The picture of icon [key] in the applied package of the mode, if it has one. */
    fun activeIcon(isNight: Boolean, key: String): File? {
        val dir = File(rootDir(isNight), activeDirName(isNight).takeIf { it != DEFAULT } ?: return null)
        return readConfig(dir)?.icons?.get(key)?.let { File(dir, it) }?.takeIf { it.isFile }
    }

    private fun readConfig(dir: File): Config? =
        GSON.fromJsonObject<Config>(File(dir, "config.json").takeIf { it.isFile }?.readText()).getOrNull()

    fun loadLocal(isNight: Boolean): List<Entry> =
        listOf(defaultEntry(isNight)) + rootDir(isNight).listFiles().orEmpty()
            .filter { it.isDirectory && it.name != DEFAULT }
            .mapNotNull { dir -> readConfig(dir)?.let { Entry(dir.name, Source.LOCAL, it.copy(isNightMode = isNight)) } }

    suspend fun loadLocalOnlyForKit(isNight: Boolean): List<Entry> =
        io.legado.app.help.config.loadLocalOnlyForKit(isNight)

    suspend fun loadRemote(isNight: Boolean, containerId: String?, scope: String?): List<Entry> {
        if (containerId.isNullOrBlank()) return emptyList()
        return AppCloudStorage.listPackages("navigationBars", isNight, containerId, scope ?: "theme").map {
            val dirName = it.name.removeSuffix(".zip")
            Entry(dirName, Source.REMOTE, Config(dirName, isNight), it.lastModify)
        }
    }

    /** Local packages merged by folder name with the container's (BOTH when on both sides), sorted. */
    suspend fun loadEntries(isNight: Boolean, includeRemote: Boolean, containerId: String, scope: String): List<Entry> {
        val local = loadLocal(isNight)
        val remote = if (includeRemote) loadRemoteOrCacheRemote(isNight, containerId, scope) else emptyList()
        return mergePackageEntries(
            local, remote, Entry::dirName, Entry::source, { it.config.name },
            { entry, cloud -> entry.copy(source = Source.BOTH, remoteUpdatedAt = cloud.remoteUpdatedAt) },
            Source.BUILTIN, Source.REMOTE
        )
    }

    fun apply(entry: Entry) {
        appCtx.putPrefString("navigationBar_" + modeName(entry.config.isNightMode), entry.dirName)
    }

    /** Saves [config] over [old]'s folder (the built-in one is saved as a new package); a new name must not clash. */
    fun addOrUpdate(config: Config, old: Entry?): Entry {
        val name = config.name.trim()
        require(name.isNotEmpty() && name != DEFAULT) { appCtx.getString(R.string.theme_name) }
        val isNight = config.isNightMode
        val keep = old?.takeIf { it.source != Source.BUILTIN }
        val dirName = keep?.dirName ?: name.normalizeFileName()
        require(keep != null || !File(rootDir(isNight), dirName).exists()) {
            appCtx.getString(R.string.theme_name_exists)
        }
        val dir = File(rootDir(isNight), dirName).apply { mkdirs() }
        // pictures of the package saved from (a copy of another package) come along
        old?.takeIf { it.dirName != dirName }?.let { packageDir(it) }
            ?.listFiles()?.filter { it.isFile && it.name != "config.json" }?.forEach { it.copyTo(File(dir, it.name), true) }
        val saved = config.copy(name = name)
        File(dir, "config.json").writeText(GSON.toJson(saved))
        return Entry(dirName, Source.LOCAL, saved)
    }

    /** A package to put pictures into: the built-in one is first saved as a new local package. */
    private fun writable(entry: Entry): Entry =
        if (entry.source != Source.BUILTIN) entry
        else addOrUpdate(entry.config.copy(name = appCtx.getString(R.string.navigation_bar_custom) + System.currentTimeMillis() % 100000), entry)

    private fun putPicture(entry: Entry, key: String, bitmap: Bitmap): Entry {
        val target = writable(entry)
        val dir = packageDir(target).apply { mkdirs() }
        val fileName = "$key.png"
        File(dir, fileName).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val config = target.config.copy(icons = target.config.icons + (key to fileName))
        File(dir, "config.json").writeText(GSON.toJson(config))
        return target.copy(config = config, source = if (target.source == Source.BOTH) Source.BOTH else Source.LOCAL)
    }

    private fun decode(context: Context, uri: Uri, size: Int): Bitmap {
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException(context.getString(R.string.navigation_icon_decode_failed))
        return Bitmap.createScaledBitmap(bitmap, size, size, true)
    }

    fun saveIconToPackage(context: Context, uri: Uri, entry: Entry, key: String, selected: Boolean, bottomSize: Int): Entry =
        putPicture(entry, if (selected) key + "_selected" else key, decode(context, uri, bottomSize))

    fun saveSingleIconToPackage(context: Context, uri: Uri, entry: Entry, key: String, sidebarSize: Int): Entry =
        putPicture(entry, key + "_single", decode(context, uri, sidebarSize))

    /** The picture at [resultPath], cut to the sidebar's portrait shape (1:2), as the package's sidebar background. */
    fun saveSidebarBackgroundToPackage(context: Context, resultPath: String, entry: Entry): Entry {
        val source = File(resultPath).inputStream().use { BitmapFactory.decodeStream(it) }
            ?: throw IOException(context.getString(R.string.navigation_icon_decode_failed))
        val width = minOf(source.width, source.height / 2).coerceAtLeast(1)
        val height = minOf(source.height, width * 2)
        val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        val saved = putPicture(entry, "sidebarBackground", cropped)
        val config = saved.config.copy(sidebarBackground = "sidebarBackground.png")
        File(packageDir(saved), "config.json").writeText(GSON.toJson(config))
        return saved.copy(config = config)
    }

    fun deleteLocal(entry: Entry) {
        if (entry.source == Source.BUILTIN) return
        val isNight = entry.config.isNightMode
        packageDir(entry).deleteRecursively()
        if (activeDirName(isNight) == entry.dirName) apply(defaultEntry(isNight))
    }

    suspend fun deleteRemote(entry: Entry, containerId: String, scope: String) {
        if (entry.source == Source.BUILTIN) return
        AppCloudStorage.deletePackage("navigationBars", entry.config.isNightMode, entry.dirName, containerId, scope)
    }

    suspend fun delete(entry: Entry, containerId: String, scope: String) {
        if (entry.source != Source.REMOTE) deleteLocal(entry)
        if (entry.source == Source.REMOTE || entry.source == Source.BOTH) deleteRemote(entry, containerId, scope)
    }

    private fun exportZip(entry: Entry): File {
        val zip = File(appCtx.cacheDir, "navigationBar/${entry.dirName}.zip").apply { delete() }
        if (!ZipUtils.zipFile(packageDir(entry), zip)) throw IOException("zip failed: ${entry.dirName}")
        return zip
    }

    suspend fun upload(entry: Entry, containerId: String, scope: String) {
        if (entry.source == Source.BUILTIN || entry.source == Source.REMOTE) return
        AppCloudStorage.uploadPackage("navigationBars", entry.config.isNightMode, entry.dirName, exportZip(entry), containerId, scope)
    }

    /** A zip with config.json (SafeZipExtractor) becomes a new local package of the mode its config names. */
    suspend fun importPackage(file: File): Entry {
        val staging = File(appCtx.cacheDir, "navigationBar/import_" + System.nanoTime())
        try {
            SafeZipExtractor.extract(file, staging, zipLimits)
            val config = readConfig(staging) ?: throw IOException(appCtx.getString(R.string.wrong_format))
            val entry = addOrUpdate(config, null)
            staging.listFiles()?.filter { it.isFile && it.name != "config.json" }
                ?.forEach { it.copyTo(File(packageDir(entry), it.name), true) }
            return entry
        } finally {
            staging.deleteRecursively()
        }
    }

    /** Fetches the container's copy into the local folder of that name; the entry becomes BOTH. */
    suspend fun download(entry: Entry, containerId: String, objectKey: String): Entry {
        if (entry.source == Source.BUILTIN || entry.source == Source.LOCAL) return entry
        val isNight = entry.config.isNightMode
        val dir = File(rootDir(isNight), entry.dirName)
        downloadPackageDir("navigationBars", isNight, entry.dirName, dir, zipLimits, containerId, objectKey)
        val config = readConfig(dir) ?: throw IOException(appCtx.getString(R.string.wrong_format))
        return Entry(entry.dirName, Source.BOTH, config.copy(isNightMode = isNight), entry.remoteUpdatedAt)
    }
}
