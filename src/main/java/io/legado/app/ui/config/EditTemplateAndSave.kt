/*
 * Saves edited template text on the IO dispatcher against editingEntry, then reloads the list;
 * failures show as a toast.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.ShareNoteTemplateManager
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ShareNoteTemplateManageActivity.editTemplateAndSave(text: String) {
    runCatching {
        withContext(Dispatchers.IO) {
            ShareNoteTemplateManager.addOrUpdate(text, editingEntry)
        }
    }.onSuccess {
        // Cleared only on success, so a failed save keeps the entry that was being edited.
        editingEntry = null
        toastOnUi(R.string.success)
        loadTemplates()
    }.onFailure { error ->
        toastOnUi(error.localizedMessage ?: getString(R.string.wrong_format))
    }
}
