/*
 * Manages theme packages for each mode. Entries come from local folders under
 * filesDir/themePackages/<mode> and from the cloud listing, which is cached per mode together with
 * the last container and scope so that later calls without them reuse those. Applying reads a
 * package's config.json into a ThemeConfig.Config with absolute paths, hands it to
 * ThemeConfig.applyConfig and records the folder name under the mode's pref key. Saving copies a
 * theme's pictures and fonts into the folder and stores only their file names; reading resolves
 * them back. Plain theme zips are unpacked through a staging folder, and the third-party formats
 * that detectRedPackageFormat recognises become local packages.
 */
package io.legado.app.help.config

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import io.legado.app.R
import io.legado.app.help.AppCloudStorage
import io.legado.app.utils.GSON
import io.legado.app.utils.compress.SafeZipExtractor
import io.legado.app.utils.compress.SafeZipLimits
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.normalizeFileName
import kotlinx.coroutines.sync.Mutex
import splitties.init.appCtx
import java.io.File
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.ZipFile

/**
 * Theme packages, day and night apart: the built-in theme, local packages (a folder with
 * package.json, config.json and the theme's pictures and fonts) and packages in a cloud container.
 * The applied package's folder name is kept per mode in the prefs.
 */
object ThemePackageManager {

    enum class Source { BUILTIN, LOCAL, REMOTE, BOTH }

    enum class RedPackageFormat { RED04_ZIP, RED_GZIP_JSON, RAW_GZIP_JSON, RED_ASSET_ZIP, RED10_PRIVATE }

    /** [resources]: files of the theme that the package fetches from the web when it is imported. */
    data class Package(
        val name: String = "",
        val isNightTheme: Boolean = false,
        val resources: List<PackageResource> = emptyList(),
    )

    /**
     * dirName defaults to the local folder's name, else the normalised package name; remote
     * entries pass the zip name without ".zip".
     */
    data class Entry(
        val packageInfo: Package,
        val source: Source,
        val localDir: File?,
        val remoteUpdatedAt: Long = 0L,
        val dirName: String = localDir?.name ?: packageInfo.name.normalizeFileName(),
    )

    data class ThemeImportResult(val themeName: String, val themes: List<Entry>)

    /** The name of a packed theme set, or of one part of it. */
    data class RedNameMeta(val name: String = "")

    /** One theme of the third-party formats: colours as "#RRGGBB" or "#AARRGGBB". */
    data class RedThemeV4(
        val name: String = "",
        val night: Boolean = false,
        val primary: String? = null,
        val accent: String? = null,
        val background: String? = null,
        val bottomBackground: String? = null,
    )

    /** A set of themes of the third-party gzip format. */
    data class RedThemePackage(val name: String = "", val themes: List<RedThemeV4> = emptyList())

    val importMutex = Mutex()
    /**
     * The folder is created on every read, so callers can write into it at once.
     */
    val tempDir: File get() = File(appCtx.cacheDir, "themePackage").apply { mkdirs() }

    private const val PACKAGE_FILE = "package.json"
    private const val CONFIG_FILE = "config.json"
    private val zipLimits = SafeZipLimits(64, 32L shl 20, 64L shl 20, 200)
    /**
     * Filled by loadRemote for each mode and returned by loadRemoteOrCache when no container is
     * given; it lives in memory only.
     */
    private val remoteCache = hashMapOf<Boolean, List<Entry>>()
    /**
     * Both are set by every loadRemote; download falls back to them when it is called without a
     * container or scope.
     */
    private var lastContainerId = ""
    private var lastScope = "theme"

    private fun modeName(isNight: Boolean) = if (isNight) "night" else "day"
    private fun appliedKey(isNight: Boolean) = if (isNight) "themePackageNight" else "themePackage"
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(appCtx)

    fun builtinName(isNight: Boolean): String =
        appCtx.getString(if (isNight) R.string.theme_builtin_night else R.string.theme_builtin_day)

    fun builtinEntry(isNight: Boolean) = Entry(Package(builtinName(isNight), isNight), Source.BUILTIN, null)

    /**
     * The name is trimmed and compared with the mode's built-in name, so a local package carrying
     * that name counts as a builtin duplicate.
     */
    fun isBuiltinTheme(isNight: Boolean, name: String) = name.trim() == builtinName(isNight)

    fun isBuiltinPackage(pkg: Package) = isBuiltinTheme(pkg.isNightTheme, pkg.name)

    fun isBuiltinDuplicate(entry: Entry) = entry.source != Source.BUILTIN && isBuiltinPackage(entry.packageInfo)

    fun localDir(isNight: Boolean, dirName: String) = File(appCtx.filesDir, "themePackages/${modeName(isNight)}/$dirName")

    /** The folder name of the applied package of the mode. */
    fun appliedDirName(isNight: Boolean): String =
        prefs.getString(appliedKey(isNight), null) ?: builtinEntry(isNight).dirName

    /**
     * A missing file, bad JSON or a blank name gives null, which makes loadLocal skip that folder.
     */
    fun readPackage(dir: File): Package? =
        GSON.fromJsonObject<Package>(File(dir, PACKAGE_FILE).takeIf { it.isFile }?.readText()).getOrNull()
            ?.takeIf { it.name.isNotBlank() }

    /** The package that a theme zip names, read without unpacking it; null when it names none. */
    fun peekPackage(zip: File): Package? = runCatching {
        // Only package.json is read, straight from the archive; any failure, including a file that
        // is not a zip, gives null.
        ZipFile(zip).use { z ->
            z.getEntry(PACKAGE_FILE)?.let { e -> z.getInputStream(e).use { it.readBytes().decodeToString() } }
        }
    }.getOrNull()?.let { GSON.fromJsonObject<Package>(it).getOrNull() }

    /**
     * isNightTheme is set from the folder's mode, so a package.json naming the other mode is still
     * listed where its folder lies.
     */
    fun loadLocal(isNight: Boolean): List<Entry> =
        File(appCtx.filesDir, "themePackages/${modeName(isNight)}").listFiles().orEmpty()
            .filter { it.isDirectory }
            .mapNotNull { dir -> readPackage(dir)?.let { Entry(it.copy(isNightTheme = isNight), Source.LOCAL, dir) } }

    suspend fun load(isNight: Boolean, containerId: String, scope: String) = loadBody(isNight, containerId, scope)

    suspend fun loadLocalOnly(isNight: Boolean) = loadLocalOnlyBody(isNight)

    /**
     * Container and scope are recorded before the listing runs; the cache is replaced only when
     * the listing succeeds.
     */
    suspend fun loadRemote(isNight: Boolean, containerId: String, scope: String): List<Entry> {
        lastContainerId = containerId
        lastScope = scope
        return AppCloudStorage.listPackages("themes", isNight, containerId, scope).map {
            val dirName = it.name.removeSuffix(".zip")
            Entry(Package(dirName, isNight), Source.REMOTE, null, it.lastModify, dirName)
        }.also { remoteCache[isNight] = it }
    }

    /** The container's packages; without a container, those it listed last. */
    suspend fun loadRemoteOrCache(isNight: Boolean, containerId: String? = null, scope: String? = null): List<Entry> =
        if (containerId.isNullOrBlank()) remoteCache[isNight].orEmpty()
        else loadRemoteOrCacheRemoteBody(isNight, containerId, scope ?: lastScope)

    fun sortEntries(entries: List<Entry>): List<Entry> =
        entries.sortedWith(DirNameComparator(PackageNameComparator(ThemeRemoteLastComparator(BuiltinFirstComparator()))))

    suspend fun localThemeExists(isNightTheme: Boolean, themeName: String, excludeDirName: String?): Boolean =
        io.legado.app.help.config.localThemeExists(themeName, isNightTheme, excludeDirName)

    /** Saves [config] as a local package named by its theme name; its pictures and fonts are copied in. */
    fun saveConfig(config: ThemeConfig.Config): Entry {
        val name = config.themeName.trim()
        require(name.isNotEmpty() && !isBuiltinTheme(config.isNightTheme, name)) {
            appCtx.getString(R.string.theme_name_exists)
        }
        // The folder comes from the normalised theme name, so saving under an existing name writes
        // over that package's files. A built-in name is refused by the require above.
        val dir = localDir(config.isNightTheme, name.normalizeFileName()).apply { mkdirs() }
        // Returns the file name to store. A file already in the package folder keeps its name; any
        // other is copied as base plus its extension, e.g. /x/bg.jpg with base "background"
        // becomes background.jpg. A null path or a missing file gives null, which drops the field.
        fun pack(path: String?, base: String): String? {
            val file = path?.let { File(it) }?.takeIf { it.isFile } ?: return null
            if (file.parentFile?.canonicalPath == dir.canonicalPath) return file.name
            val target = File(dir, base + file.extension.takeIf { it.isNotEmpty() }?.let { ".$it" }.orEmpty())
            file.copyTo(target, true)
            return target.name
        }
        val stored = config.copy(
            themeName = name,
            backgroundImage = pack(config.backgroundImage, "background"),
            bookInfoBackground = pack(config.bookInfoBackground, "bookInfoBackground"),
            panelBackground = pack(config.panelBackground, "panelBackground"),
            titleFont = pack(config.titleFont, "titleFont"),
            uiFont = pack(config.uiFont, "uiFont"),
        )
        File(dir, CONFIG_FILE).writeText(GSON.toJson(stored))
        val pkg = Package(name, config.isNightTheme)
        // package.json is written after config.json; since loadLocal lists only folders with a
        // package.json, a listed folder already has its config.
        File(dir, PACKAGE_FILE).writeText(GSON.toJson(pkg))
        return Entry(pkg, Source.LOCAL, dir)
    }

    /** The entry's theme with absolute paths; a package without a readable theme fails. */
    fun validatedConfig(entry: Entry): ThemeConfig.Config {
        val isNight = entry.packageInfo.isNightTheme
        // The built-in theme is built from the app's resources; no folder is read.
        if (entry.source == Source.BUILTIN) return ThemeConfig.defaultConfig(appCtx, isNight)
        // Entries without localDir, such as downloaded remote ones, fall back to the mode's folder
        // named by dirName.
        val dir = entry.localDir ?: localDir(isNight, entry.dirName)
        val config = GSON.fromJsonObject<ThemeConfig.Config>(File(dir, CONFIG_FILE).takeIf { it.isFile }?.readText())
            .getOrNull() ?: throw IOException(appCtx.getString(R.string.wrong_format))
        // Only the last path segment is looked up inside dir, e.g. a stored
        // "/old/x/background.jpg" resolves to dir/background.jpg; a file that is absent becomes
        // null.
        fun resolve(name: String?) = name?.let { File(dir, File(it).name) }?.takeIf { it.isFile }?.absolutePath
        return config.copy(
            themeName = entry.packageInfo.name,
            isNightTheme = isNight,
            backgroundImage = resolve(config.backgroundImage),
            bookInfoBackground = resolve(config.bookInfoBackground),
            panelBackground = resolve(config.panelBackground),
            titleFont = resolve(config.titleFont),
            uiFont = resolve(config.uiFont),
        )
    }

    fun getConfig(entry: Entry): ThemeConfig.Config = validatedConfig(entry)

    suspend fun addFromConfig(config: ThemeConfig.Config): Entry = addFromConfigLocked(config)

    /** Makes [entry] the theme of its mode; with [recreate] an activity [context] is built anew. */
    suspend fun apply(context: Context, entry: Entry, recreate: Boolean) {
        // A package that cannot be read throws here, before any pref is written, so the current
        // theme stays in place.
        val config = validatedConfigLocked(entry)
        ThemeConfig.applyConfig(context, config)
        prefs.edit { putString(appliedKey(config.isNightTheme), entry.dirName) }
        // Only an Activity can be recreated; other contexts just get the new prefs.
        if (recreate && context is Activity) context.recreate()
    }

    /** After the applied package [dirName] is deleted, its mode goes back to the built-in theme. */
    fun removeThemeConfig(isNight: Boolean, name: String, dirName: String) {
        // Acts only when the deleted folder is the applied one.
        if (appliedDirName(isNight) != dirName) return
        ThemeConfig.applyConfig(appCtx, ThemeConfig.defaultConfig(appCtx, isNight))
        // Once the key is removed, appliedDirName falls back to the built-in folder name.
        prefs.edit { remove(appliedKey(isNight)) }
    }

    suspend fun deleteLocal(entry: Entry) = deleteLocalLocked(entry)

    suspend fun deleteRemote(entry: Entry, containerId: String, scope: String) = deleteRemoteEntry(entry, containerId, scope)

    suspend fun upload(entry: Entry, containerId: String, scope: String) =
        io.legado.app.help.config.upload(entry, containerId, scope)

    /** Fetches a cloud package into the local folder of its name; local-only and built-in entries stay. */
    suspend fun download(entry: Entry, containerId: String? = null, scope: String? = null): Entry {
        if (entry.source == Source.BUILTIN || entry.source == Source.LOCAL) return entry
        // Only REMOTE and BOTH entries get here; a null container or scope falls back to the last
        // values that loadRemote recorded.
        return downloadEntry(entry, containerId ?: lastContainerId, scope ?: lastScope)
    }

    suspend fun exportZip(entry: Entry): File = ThemePackageManagerExportZip(entry)()

    suspend fun importZip(zip: File): Entry = importZipBody(zip)

    /** Unpacks a theme zip (SafeZipExtractor) over the local package of the name it holds. */
    suspend fun importZipInternal(zip: File, remoteUpdatedAt: Long): Entry {
        val staging = File(tempDir, "import_" + System.nanoTime())
        try {
            SafeZipExtractor.extract(zip, staging, zipLimits)
            val pkg = readPackage(staging) ?: throw IOException(appCtx.getString(R.string.wrong_format))
            // Only http and https resources are fetched, each into staging under the last segment
            // of its alias; a file already present in the zip is not fetched again.
            pkg.resources.filter { it.path.startsWith("http://") || it.path.startsWith("https://") }.forEach {
                val target = File(staging, File(it.alias).name)
                if (!target.exists()) ThemePackageManagerDownloadRemoteResource(it.path, target)()
            }
            // The target folder comes from the package's name and mode, so an existing package of
            // that name is deleted and replaced as a whole.
            val dir = localDir(pkg.isNightTheme, pkg.name.normalizeFileName())
            dir.deleteRecursively()
            dir.parentFile?.mkdirs()
            // A rename is tried first; when it fails, for example across file systems, the tree is
            // copied. The finally block then removes whatever is left in staging.
            if (!staging.renameTo(dir)) {
                staging.copyRecursively(dir, true)
            }
            return Entry(pkg, Source.LOCAL, dir, remoteUpdatedAt)
        } finally {
            staging.deleteRecursively()
        }
    }

    /** A file of any supported format: a theme zip or one of the third-party formats. */
    suspend fun importPackage(file: File): List<Entry> = ThemePackageManagerImportPackage(file)()

    suspend fun importPackageDetailed(file: File): ThemeImportResult = importPackageDetailedBody(file)

    /** The third-party format of [file], or null for a plain theme zip (or anything else). */
    fun detectRedPackageFormat(file: File): RedPackageFormat? {
        // Reads at most five bytes; a shorter file gives a shorter array, and an empty file gives
        // an empty one because -1 is coerced to 0.
        val head = file.inputStream().use { input -> ByteArray(5).let { it.copyOf(input.read(it).coerceAtLeast(0)) } }
        if (head.decodeToString() == "RED10") return RedPackageFormat.RED10_PRIVATE
        // These are the gzip magic bytes. The whole stream is then inflated: JSON holding a
        // non-empty themes list is a theme set, anything else counts as raw gzip JSON.
        if (head.size >= 2 && head[0] == 0x1f.toByte() && head[1] == 0x8b.toByte()) {
            val json = GZIPInputStream(file.inputStream()).use { it.readBytes().decodeToString() }
            return if (GSON.fromJsonObject<RedThemePackage>(json).getOrNull()?.themes.isNullOrEmpty())
                RedPackageFormat.RAW_GZIP_JSON else RedPackageFormat.RED_GZIP_JSON
        }
        // A file that is not a zip gives null; a zip is told apart by its entry names.
        val names = runCatching { ZipFile(file).use { z -> z.entries().toList().map { it.name } } }.getOrNull()
            ?: return null
        return when {
            "theme_v4.json" in names -> RedPackageFormat.RED04_ZIP
            "meta.json" in names && "payload.zip" in names -> RedPackageFormat.RED_ASSET_ZIP
            else -> null
        }
    }

    /**
     * A null value, or a string that parseColor rejects with an exception, gives the default.
     */
    private fun color(value: String?, default: Int): Int =
        value?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() } ?: default

    private suspend fun saveRedTheme(theme: RedThemeV4, name: String): Entry {
        // Starting from the mode's built-in theme keeps its values for every colour the theme
        // leaves unset.
        val base = ThemeConfig.defaultConfig(appCtx, theme.night)
        val config = base.copy(
            themeName = theme.name.ifBlank { name },
            primaryColor = color(theme.primary, base.primaryColor),
            accentColor = color(theme.accent, base.accentColor),
            backgroundColor = color(theme.background, base.backgroundColor),
            bottomBackground = color(theme.bottomBackground, base.bottomBackground),
        )
        return addFromConfigLocked(config)
    }

    suspend fun importRedZipDetailed(file: File): ThemeImportResult {
        val json = ZipFile(file).use { z -> z.getInputStream(z.getEntry("theme_v4.json")).use { it.readBytes().decodeToString() } }
        val theme = GSON.fromJson<RedThemeV4>(json, ImportRedZipDetailedRedThemeV4Token().type)
        val entry = saveRedTheme(theme, file.nameWithoutExtension)
        return ThemeImportResult(entry.packageInfo.name, listOf(entry))
    }

    suspend fun importRedGzip(file: File): List<Entry> {
        val json = GZIPInputStream(file.inputStream()).use { it.readBytes().decodeToString() }
        val pack = GSON.fromJsonObject<RedThemePackage>(json).getOrNull()
        // A package without themes is read as one single theme; getOrThrow fails the import on
        // unreadable JSON.
        val themes = pack?.themes?.takeIf { it.isNotEmpty() }
            ?: listOf(GSON.fromJsonObject<RedThemeV4>(json).getOrThrow())
        // Every theme is saved; the name used when a theme has none is the set's non-blank name,
        // else the file name.
        return themes.map { saveRedTheme(it, pack?.name?.ifBlank { null } ?: file.nameWithoutExtension) }
    }

    /** A wrapper of a theme zip ("payload.zip") with its name ("meta.json"). */
    suspend fun importRedAssetZipDetailed(file: File): ThemeImportResult {
        val staging = File(tempDir, "asset_" + System.nanoTime())
        try {
            SafeZipExtractor.extract(file, staging, zipLimits)
            // meta.json is read before the payload is imported; the staging folder is removed only
            // after importZip returns or fails.
            val meta = GSON.fromJson<RedNameMeta>(File(staging, "meta.json").readText(), ImportRedCoverGalleryRedNameMetaToken().type)
            val entry = importZip(File(staging, "payload.zip"))
            // The result is named after the meta name, or the imported package's name when that is
            // blank.
            return ThemeImportResult(meta.name.ifBlank { entry.packageInfo.name }, listOf(entry))
        } finally {
            staging.deleteRecursively()
        }
    }

    suspend fun ensureLocalAppliedTheme(context: Context, isNight: Boolean): Entry =
        ThemePackageManagerEnsureLocalAppliedTheme(context, isNight)()

    /** After a backup restore: the applied theme of the mode stands as a local package again. */
    suspend fun restoreAppliedTheme(context: Context, isNight: Boolean) {
        val entry = ensureLocalAppliedTheme(context, isNight)
        // The pref points at the folder of the entry that was returned.
        prefs.edit { putString(appliedKey(isNight), entry.dirName) }
    }

    /** After a backup restore: the applied package of the mode is applied again. */
    suspend fun reapplyRestoredAppliedTheme(context: Context, isNight: Boolean) {
        val dirName = appliedDirName(isNight)
        // When the applied folder is gone locally, the built-in theme is applied instead; recreate
        // is off, so no activity is rebuilt.
        val entry = loadLocal(isNight).firstOrNull { it.dirName == dirName } ?: builtinEntry(isNight)
        apply(context, entry, false)
    }
}
