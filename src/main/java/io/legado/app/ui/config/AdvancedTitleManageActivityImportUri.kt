/*
 * Imports a title package from a picked Uri by reading its bytes and deriving a name on the IO
 * dispatcher, then handing both to the package manager. Success toasts and reloads the list; any
 * exception toasts its message instead.
 */
package io.legado.app.ui.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.help.config.AdvancedTitlePackageManager
import io.legado.app.utils.readBytes
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AdvancedTitleManageActivity.importUri(uri: Uri) {
    runCatching {
        val bytes = withContext(Dispatchers.IO) { uri.readBytes(this@importUri, 8 * 1024 * 1024) }
        // For a last segment of "dir/Title.json" this yields "Title"; a null or blank result falls
        // back to the unnamed label.
        val name = uri.lastPathSegment
            ?.substringAfterLast('/')
            ?.substringBeforeLast('.')
            ?.takeIf { it.isNotBlank() }
            ?: getString(R.string.advanced_title_unnamed)
        withContext(Dispatchers.IO) { AdvancedTitlePackageManager.importEntry(name, bytes) }
    }.onSuccess {
        toastOnUi(R.string.success)
        loadEntries()
    }.onFailure {
        toastOnUi(it.localizedMessage)
    }
}
