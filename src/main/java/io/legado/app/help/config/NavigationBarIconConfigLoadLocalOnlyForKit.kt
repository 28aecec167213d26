/*
 * Delegates to NavigationBarIconConfig.loadLocal, passing only the night-theme flag.
 */
package io.legado.app.help.config

internal suspend fun loadLocalOnlyForKit(isNightTheme: Boolean): List<NavigationBarIconConfig.Entry> {
    return NavigationBarIconConfig.loadLocal(
        isNightTheme
    )
}
