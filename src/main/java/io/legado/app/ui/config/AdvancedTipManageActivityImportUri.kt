/*
 * Reads a picked document as bytes, capped at 8 MiB, and stores it through the activity's manager
 * as UTF-8 text. Both steps share one runCatching, which leads to a success toast and list reload,
 * or to a toast with the error's message.
 */
package io.legado.app.ui.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.help.config.AdvancedTipPackageManager
import io.legado.app.utils.readBytes
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AdvancedTipManageActivity.importUri(uri: Uri) {
    kotlin.runCatching {
        val bytes = withContext(Dispatchers.IO) { readUriBytes(uri) }
        // Keeps the text after the last slash and before the last dot, so a segment
        // primary:tips/dark.json yields dark. A blank result uses the unnamed title.
        withContext(Dispatchers.IO) { addUriEntry(uri.lastPathSegment?.substringAfterLast('/')?.substringBeforeLast('.').orEmpty().ifBlank { getString(R.string.advanced_title_unnamed) }, bytes) }
    }.onSuccess {
        toastOnUi(R.string.success)
        loadEntries()
    }.onFailure { error -> toastOnUi(error.localizedMessage) }
}

private fun AdvancedTipManageActivity.readUriBytes(uri: Uri): ByteArray {
    // read at most 8 MiB
    return uri.readBytes(this, 8388608L)
}

private fun AdvancedTipManageActivity.addUriEntry(name: String, bytes: ByteArray): AdvancedTipPackageManager.Entry {
    return manager.addOrUpdate(name, String(bytes, Charsets.UTF_8))
}
