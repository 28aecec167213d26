/*
 * Exposes the activity's entryInfo as an entry-to-String function for callers that expect a
 * lambda.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.NavigationBarIconConfig

class EntryInfoProvider(
    private val activity: NavigationBarManageActivity
) : (NavigationBarIconConfig.Entry) -> String {
    override fun invoke(entry: NavigationBarIconConfig.Entry): String {
        return activity.entryInfo(entry)
    }
}
