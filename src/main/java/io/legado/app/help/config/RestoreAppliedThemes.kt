/*
 * Restores the applied theme for both flag values, false first, then true.
 */
package io.legado.app.help.config

import android.content.Context

internal suspend fun restoreAppliedThemes(context: Context) {
    ThemePackageManager.restoreAppliedTheme(context, false)
    ThemePackageManager.restoreAppliedTheme(context, true)
}
