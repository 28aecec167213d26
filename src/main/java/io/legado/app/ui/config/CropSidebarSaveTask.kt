/*
 * Stores the cropped image at resultPath in the entry's package and returns the updated entry.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

fun NavigationBarManageActivity.cropSidebarSave(
    resultPath: String,
    entry: NavigationBarIconConfig.Entry
): NavigationBarIconConfig.Entry {
    return NavigationBarIconConfig.saveSidebarBackgroundToPackage(this, resultPath, entry)
}
