/*
 * Exports an entry as a JSON file by reading its template on the IO dispatcher, then handing the
 * UTF-8 text to the exportJson launcher under a name built from the entry name. A failure while
 * reading is shown as a toast instead.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.AdvancedTitlePackageManager
import io.legado.app.ui.file.HandleFileContract
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AdvancedTitleManageActivity.exportEntry(
    entry: AdvancedTitlePackageManager.Entry
) {
    runCatching {
        withContext(Dispatchers.IO) {
            readTemplateForExport(entry)
        }
    }.onSuccess { json ->
        // Characters not allowed in file names become underscores
        val base = entry.name
            .replace(Regex("[\\\\/:*?\"<>|]"), "_")
            .ifBlank { "advancedTitle" }
        // For example, an entry named a/b:c is saved as a_b_c.json, and a blank name becomes
        // advancedTitle.json.
        exportJson.launch {
            mode = HandleFileContract.EXPORT
            fileData = HandleFileContract.FileData(
                "$base.json",
                json.toByteArray(Charsets.UTF_8),
                "application/json"
            )
        }
    }.onFailure {
        toastOnUi(it.localizedMessage)
    }
}
