/*
 * Forwards the night-theme flag, container id and scope unchanged to
 * NavigationBarIconConfig.loadRemote and returns its entry list.
 */
package io.legado.app.help.config

internal suspend fun loadRemoteOrCacheRemote(
    isNightTheme: Boolean,
    containerId: String?,
    scope: String?,
): List<NavigationBarIconConfig.Entry> {
    return NavigationBarIconConfig.loadRemote(
        isNightTheme,
        containerId,
        scope,
    )
}
