/*
 * Wraps ThemeManageActivity.applyTheme as a function object that takes an Entry and passes each
 * call straight through.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal class ApplyThemeRef(
    private val activity: ThemeManageActivity
) : (ThemePackageManager.Entry) -> Unit {
    override fun invoke(entry: ThemePackageManager.Entry) {
        activity.applyTheme(entry)
    }
}
