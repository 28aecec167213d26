/*
 * Imports an entry from a URL by downloading it on IO, naming it from the URL's last path segment,
 * and storing it. On success it shows a toast and reloads the list; any failure is toasted with
 * the import-failed message.
 */
package io.legado.app.ui.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AdvancedTitleManageActivity.importNetwork(url: String) {
    runCatching {
        val bytes = withContext(Dispatchers.IO) {
            downloadBytes(url)
        }
        // For example, a path ending in /x/mytitle.json gives mytitle, and a missing or blank
        // segment falls back to the unnamed string.
        val name = Uri.parse(url).lastPathSegment
            ?.substringBeforeLast('.')
            ?.takeIf(String::isNotBlank)
            ?: getString(R.string.advanced_title_unnamed)
        withContext(Dispatchers.IO) {
            addNetworkEntry(name, bytes)
        }
    }.onSuccess {
        toastOnUi(R.string.success)
        loadEntries()
    }.onFailure {
        toastOnUi(
            getString(
                R.string.advanced_title_import_net_failed,
                it.localizedMessage.orEmpty()
            )
        )
    }
}
