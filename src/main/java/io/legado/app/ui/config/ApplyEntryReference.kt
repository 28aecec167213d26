/*
 * Wraps applyEntry as a function that takes an entry, casting the held receiver to the activity on
 * every call.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTipPackageManager

private class ApplyEntryReference(private val receiver: Any) : (AdvancedTipPackageManager.Entry) -> Unit {
    override fun invoke(p0: AdvancedTipPackageManager.Entry) = (receiver as AdvancedTipManageActivity).applyEntry(p0)
}
