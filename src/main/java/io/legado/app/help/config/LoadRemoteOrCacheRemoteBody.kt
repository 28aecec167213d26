/*
 * Passes the mode, container id and scope straight through to loadRemote.
 */
package io.legado.app.help.config

internal suspend fun ThemePackageManager.loadRemoteOrCacheRemoteBody(
    isNightTheme: Boolean,
    containerId: String,
    scope: String,
): List<ThemePackageManager.Entry> {
    return loadRemote(isNightTheme, containerId, scope)
}
