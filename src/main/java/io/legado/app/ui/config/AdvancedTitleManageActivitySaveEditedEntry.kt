/*
 * Saves an edited title package by validating, storing and re-applying it on the IO dispatcher.
 * The reader is then notified, a toast is shown and the entries are reloaded. Any exception along
 * the way ends in a toast of its message.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.AdvancedTitleConfig
import io.legado.app.help.config.AdvancedTitlePackageManager
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AdvancedTitleManageActivity.saveEditedEntry(
    json: String,
    name: String,
    old: AdvancedTitlePackageManager.Entry,
    splitRule: AdvancedTitleConfig.SplitRule,
    heightFactor: Int
) {
    runCatching {
        withContext(Dispatchers.IO) {
            AdvancedTitlePackageManager.validateEditableJson(json)
            val entry = AdvancedTitlePackageManager.addOrUpdate(
                name,
                json,
                old,
                splitRule,
                heightFactor
            )
            // Only the active entry is re-applied, and this flag travels out paired with the entry
            // so the reader is notified just in that case.
            val edited = AdvancedTitlePackageManager.activeId() == entry.id
            if (edited) AdvancedTitlePackageManager.apply(entry)
            entry to edited
        }
    }.onSuccess { (_, edited) ->
        if (edited) notifyReader()
        toastOnUi(R.string.success)
        loadEntries()
    }.onFailure {
        toastOnUi(it.localizedMessage)
    }
}
