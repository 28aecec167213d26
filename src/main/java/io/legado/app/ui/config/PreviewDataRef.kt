/*
 * Function object that produces ThemePreviewData for an entry via ThemeManageActivity.previewData;
 * nothing is cached here, so each call reaches the activity.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.ThemePackageManager

internal class PreviewDataRef(
    private val activity: ThemeManageActivity
) : (ThemePackageManager.Entry) -> ThemePreviewData {
    override fun invoke(entry: ThemePackageManager.Entry): ThemePreviewData {
        return activity.previewData(entry)
    }
}
