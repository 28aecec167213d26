/*
 * Function object that reports whether an entry is applied by forwarding each call to
 * ThemeManageActivity.isApplied.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal class IsAppliedRef(
    private val activity: ThemeManageActivity
) : (ThemePackageManager.Entry) -> Boolean {
    override fun invoke(entry: ThemePackageManager.Entry): Boolean {
        return activity.isApplied(entry)
    }
}
