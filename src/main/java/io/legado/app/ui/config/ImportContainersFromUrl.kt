/*
 * Imports containers from a URL: the text is fetched on the IO dispatcher, then handed to
 * handleImportText back on the caller's context.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LibraryContainerManageActivity.importContainersFromUrl(url: String) {
    runCatching {
        withContext(Dispatchers.IO) {
            fetchContainerUrlText(url)
        }
    }.onSuccess(::handleImportText).onFailure {
        // Falls back to the wrong-format message when the failure has no localized message.
        toastOnUi(it.localizedMessage ?: getString(R.string.wrong_format))
    }
}
