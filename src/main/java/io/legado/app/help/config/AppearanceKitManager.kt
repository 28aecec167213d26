package io.legado.app.help.config

import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.getPrefString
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

    /** The applied kit now binds [entry] as its top bar of that mode. */
    fun syncCurrentTopBarRef(isNight: Boolean, entry: TopBarConfig.Entry) {
        val current = appCtx.getPrefString("currentAppearanceKitId", "").orEmpty()
        if (current.isEmpty()) return
        saveIndex(loadIndex().map { kit ->
            if (kit.id != current) kit else kit.copy(
                binding = if (isNight) kit.binding.copy(nightTopBar = entry.dirName)
                else kit.binding.copy(dayTopBar = entry.dirName),
                updatedAt = System.currentTimeMillis()
            )
        })
    }
}
