/*
 * Builds the choices for editing a kit in day or night mode. There is one list per component kind:
 * theme packs, top bars, bottom bars and cover collections. Each entry is a ComponentRef of
 * directory name or id plus display name.
 */
package io.legado.app.help.config

@Suppress("MemberVisibilityCanBePrivate")
suspend fun editableOptions(isNight: Boolean): AppearanceKitEditOptions {
    // Built-in theme packs are excluded.
    val themePacks = ThemePackageManager.loadLocalOnly(isNight)
        .filter { it.source != ThemePackageManager.Source.BUILTIN }
        .map { ComponentRef(it.dirName, it.packageInfo.name) }
    // A fixed "default" top bar always comes first. Loaded "default" entries are dropped so it
    // appears only once.
    val topBars = listOf(ComponentRef("default", "默认顶栏")) +
        TopBarConfig.loadLocalOnlyForKit(isNight)
            .filter { it.dirName != "default" }
            .map { ComponentRef(it.dirName, it.config.name) }
    // Bottom bars drop "default" without adding a fixed replacement.
    val bottomBars = NavigationBarIconConfig.loadLocalOnlyForKit(isNight)
        .filter { it.dirName != "default" }
        .map { ComponentRef(it.dirName, it.config.name) }
    return AppearanceKitEditOptions(
        themePacks = themePacks,
        topBars = topBars,
        bottomBars = bottomBars,
        coverCollections = CoverCollectionManager.loadEntries(isNight)
            .filter { it.source != CoverCollectionManager.Source.REMOTE }
            .map { ComponentRef(it.collection.id, it.collection.name) }
    )
}
