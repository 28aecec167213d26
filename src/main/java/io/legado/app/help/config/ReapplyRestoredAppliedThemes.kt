/*
 * Reapplies the restored themes for both modes, doing the inactive mode first so the current mode
 * is applied last.
 */
package io.legado.app.help.config

import android.content.Context

internal suspend fun reapplyRestoredAppliedThemes(context: Context) {
    val isNightTheme = AppConfig.isNightTheme
    ThemePackageManager.reapplyRestoredAppliedTheme(context, !isNightTheme)
    ThemePackageManager.reapplyRestoredAppliedTheme(context, isNightTheme)
}
