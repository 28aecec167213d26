/*
 * Copies a template entry to local storage on the IO dispatcher, reloads the activity's template
 * list, and shows any failure as a toast.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.ShareNoteTemplateManager
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ShareNoteTemplateManageActivity.copyTemplateAndLoad(
    entry: ShareNoteTemplateManager.Entry,
    editAfterCopy: Boolean
) {
    runCatching {
        withContext(Dispatchers.IO) {
            ShareNoteTemplateManager.copyToLocal(entry)
        }
    }.onSuccess { copied ->
        loadTemplates()
        // Opens the value returned by copyToLocal rather than the entry that was passed in.
        if (editAfterCopy) {
            editTemplate(copied)
        }
    }.onFailure { error ->
        toastOnUi(error.localizedMessage ?: getString(R.string.error))
    }
}
