/*
 * Function object that returns an entry's display text, fully delegated to
 * ThemeManageActivity.entryInfo.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal class EntryInfoRef(
    private val activity: ThemeManageActivity
) : (ThemePackageManager.Entry) -> String {
    override fun invoke(entry: ThemePackageManager.Entry): String {
        return activity.entryInfo(entry)
    }
}
