package io.legado.app.help.config

import android.content.Context
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.getPrefString
import io.legado.app.utils.putPrefString
import splitties.init.appCtx
import java.io.File

/** The parts an appearance kit binds, by folder name / id; null parts fall back to the defaults. */
data class KitBinding(
    val dayTheme: String? = null,
    val nightTheme: String? = null,
    val dayTopBar: String? = null,
    val nightTopBar: String? = null,
    val dayNavigationBar: String? = null,
    val nightNavigationBar: String? = null,
    val dayCoverCollection: String? = null,
    val nightCoverCollection: String? = null,
)

enum class AppearanceKitType { IMPORTED_THEME }

/** A package a kit can bind: its folder name / id and the name shown. */
data class ComponentRef(val id: String, val name: String)

/** The packages of one mode that a kit's edit menu offers, per part. */
data class AppearanceKitEditOptions(
    val themePacks: List<ComponentRef>,
    val topBars: List<ComponentRef>,
    val bottomBars: List<ComponentRef>,
    val coverCollections: List<ComponentRef>,
)

/** A kit as the kit cards show it. */
data class AppearanceKit(
    val id: String,
    val name: String,
    val summary: String,
    val type: AppearanceKitType,
    val binding: KitBinding,
    val previewPath: String? = null,
)

/** The stored kits (an index file) and the applied kit, whose parts follow what the user applies. */
object AppearanceKitManager {

    private val indexFile get() = File(appCtx.filesDir, "appearanceKit/index.json")

    fun loadIndex(): List<StoredAppearanceKit> =
        GSON.fromJsonObject<List<StoredAppearanceKit>>(indexFile.takeIf { it.isFile }?.readText()).getOrNull().orEmpty()

    fun saveIndex(kits: List<StoredAppearanceKit>) {
        indexFile.parentFile?.mkdirs()
        indexFile.writeText(GSON.toJson(kits))
    }

    fun currentKitId(): String = appCtx.getPrefString("currentAppearanceKitId", "").orEmpty()

    /** Changes the applied kit's binding, when a kit is applied. */
    private fun syncCurrent(change: (KitBinding) -> KitBinding) {
        val current = currentKitId()
        if (current.isEmpty()) return
        saveIndex(loadIndex().map { kit ->
            if (kit.id != current) kit else kit.copy(binding = change(kit.binding), updatedAt = System.currentTimeMillis())
        })
    }

    /** The applied kit now binds [entry] as its top bar of that mode. */
    fun syncCurrentTopBarRef(isNight: Boolean, entry: TopBarConfig.Entry) = syncCurrent {
        if (isNight) it.copy(nightTopBar = entry.dirName) else it.copy(dayTopBar = entry.dirName)
    }

    /** The applied kit now binds [entry] as its theme of that mode. */
    fun syncCurrentThemeRef(isNight: Boolean, entry: ThemePackageManager.Entry) = syncCurrent {
        if (isNight) it.copy(nightTheme = entry.dirName) else it.copy(dayTheme = entry.dirName)
    }

    /** The applied kit now binds [entry] as its bottom-bar icons of that mode. */
    fun syncCurrentNavigationBarRef(isNight: Boolean, entry: NavigationBarIconConfig.Entry) = syncCurrent {
        if (isNight) it.copy(nightNavigationBar = entry.dirName) else it.copy(dayNavigationBar = entry.dirName)
    }

    /** The applied kit now binds the cover collection [id] (null for none) of that mode. */
    fun syncCurrentCoverCollectionRef(isNight: Boolean, id: String?) = syncCurrent {
        if (isNight) it.copy(nightCoverCollection = id) else it.copy(dayCoverCollection = id)
    }

    /** What is applied now: the theme packages, bars and cover collections of both modes (null for the built-in ones). */
    fun currentBinding(context: Context): KitBinding {
        fun theme(night: Boolean) = ThemePackageManager.appliedDirName(night)
            .takeIf { it != ThemePackageManager.builtinEntry(night).dirName }
        fun topBar(night: Boolean) = TopBarConfig.activeDirName(night).takeIf { it != "default" }
        fun navigationBar(night: Boolean) = NavigationBarIconConfig.activeDirName(night).takeIf { it != "default" }
        return KitBinding(
            dayTheme = theme(false), nightTheme = theme(true),
            dayTopBar = topBar(false), nightTopBar = topBar(true),
            dayNavigationBar = navigationBar(false), nightNavigationBar = navigationBar(true),
            dayCoverCollection = CoverCollectionManager.appliedId(false),
            nightCoverCollection = CoverCollectionManager.appliedId(true),
        )
    }

    suspend fun editableOptions(isNight: Boolean): AppearanceKitEditOptions =
        io.legado.app.help.config.editableOptions(isNight)

    /** Saves [binding] as the parts of the kit [kitId]. */
    fun update(kitId: String, binding: KitBinding) = saveIndex(loadIndex().map { kit ->
        if (kit.id != kitId) kit else kit.copy(binding = binding, updatedAt = System.currentTimeMillis())
    })

    suspend fun createFromCurrent(name: String, context: Context): StoredAppearanceKit =
        io.legado.app.help.config.createFromCurrent(name, context)

    suspend fun deleteImportedTheme(kit: AppearanceKit, context: Context): Boolean =
        io.legado.app.help.config.deleteImportedTheme(kit, context)

    /** Deletes the local packages that [kit] binds and none of [others] does. */
    suspend fun deleteExclusiveComponents(kit: StoredAppearanceKit, others: List<StoredAppearanceKit>) {
        val b = kit.binding
        listOf(false to b.dayTheme, true to b.nightTheme).forEach { (night, dirName) ->
            if (dirName == null || others.any { (if (night) it.binding.nightTheme else it.binding.dayTheme) == dirName }) return@forEach
            ThemePackageManager.loadLocal(night).firstOrNull { it.dirName == dirName }?.let { ThemePackageManager.deleteLocal(it) }
        }
        listOf(false to b.dayTopBar, true to b.nightTopBar).forEach { (night, dirName) ->
            if (dirName == null || others.any { (if (night) it.binding.nightTopBar else it.binding.dayTopBar) == dirName }) return@forEach
            TopBarConfig.loadLocalOnlyForKit(night).firstOrNull { it.dirName == dirName }?.let { TopBarConfig.deleteLocal(it) }
        }
        listOf(false to b.dayNavigationBar, true to b.nightNavigationBar).forEach { (night, dirName) ->
            if (dirName == null || others.any { (if (night) it.binding.nightNavigationBar else it.binding.dayNavigationBar) == dirName }) return@forEach
            NavigationBarIconConfig.loadLocal(night).firstOrNull { it.dirName == dirName }?.let { NavigationBarIconConfig.deleteLocal(it) }
        }
    }

    /** Applies the kit's parts; a part it lacks (or that is gone) goes back to the default. */
    suspend fun apply(context: Context, kit: AppearanceKit) {
        val b = kit.binding
        listOf(false to b.dayTheme, true to b.nightTheme).forEach { (night, dirName) ->
            val entry = ThemePackageManager.loadLocal(night).firstOrNull { it.dirName == dirName }
                ?: ThemePackageManager.builtinEntry(night)
            ThemePackageManager.apply(context, entry, false)
        }
        listOf(false to b.dayTopBar, true to b.nightTopBar).forEach { (night, dirName) ->
            val bars = TopBarConfig.loadLocalOnlyForKit(night)
            TopBarConfig.apply(bars.firstOrNull { it.dirName == dirName } ?: bars.first())
        }
        listOf(false to b.dayNavigationBar, true to b.nightNavigationBar).forEach { (night, dirName) ->
            val bars = NavigationBarIconConfig.loadLocal(night)
            NavigationBarIconConfig.apply(bars.firstOrNull { it.dirName == dirName } ?: bars.first())
        }
        CoverCollectionManager.setApplied(false, b.dayCoverCollection)
        CoverCollectionManager.setApplied(true, b.nightCoverCollection)
        context.putPrefString("currentAppearanceKitId", kit.id)
        LiveEventBus.get<Boolean>("topBarChanged").post(AppConfig.isNightTheme)
        LiveEventBus.get<Boolean>("navigationBarChanged").post(AppConfig.isNightTheme)
    }
}
