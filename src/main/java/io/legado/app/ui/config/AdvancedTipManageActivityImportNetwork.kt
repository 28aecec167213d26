/*
 * Downloads the bytes at a URL, then stores them as a named entry. It shows a success toast and
 * reloads the list, or shows a failure toast with the error's message. Both steps run on the IO
 * dispatcher inside one runCatching, so an exception from either step ends up in the failure
 * branch.
 */
package io.legado.app.ui.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AdvancedTipManageActivity.importNetwork(url: String) {
    kotlin.runCatching {
        val bytes =
            withContext(Dispatchers.IO) {
                importNetworkBytes(url)
            }
        withContext(Dispatchers.IO) {
            // The name is the URL's last path segment without its final extension, so
            // …/tips/dark.json gives dark. A missing or blank segment falls back to the unnamed
            // title.
            importNetworkEntry(
                Uri
                    .parse(url)
                    .lastPathSegment
                    ?.substringBeforeLast('.')
                    ?.takeIf { name -> name.isNotBlank() }
                    ?: getString(R.string.advanced_title_unnamed),
                bytes,
            )
        }
    }.onSuccess {
        toastOnUi(R.string.success)
        loadEntries()
    }.onFailure { error ->
        toastOnUi(
            getString(
                R.string.advanced_title_import_net_failed,
                error.localizedMessage.orEmpty(),
            ),
        )
    }
}
