/*
 * Runs one template import: reads and imports on the IO dispatcher, then reports the result by
 * toast. The imported entry itself is dropped.
 */
package io.legado.app.ui.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TemplateImportTask(
    private val uri: Uri,
    private val activity: ShareNoteTemplateManageActivity
) {

    suspend fun run() {
        activity.runCatching {
            withContext(Dispatchers.IO) {
                ShareNoteTemplateImporter(uri, activity).importEntry()
            }
        }.onSuccess {
            activity.toastOnUi(R.string.success)
            activity.loadTemplates()
        }.onFailure {
            // Failures with no message, such as a bare exception, fall back to the wrong_format
            // string.
            activity.toastOnUi(it.localizedMessage ?: activity.getString(R.string.wrong_format))
        }
    }
}
