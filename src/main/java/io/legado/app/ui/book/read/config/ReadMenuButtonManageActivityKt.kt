/*
 * Helpers for replacing a menu button's icon from a picked file. The Uri is decoded on the IO
 * dispatcher into a file path, which is stored in the day or night slot of a copied button
 * reference. That copy replaces the old reference, and the user sees a toast for success or
 * failure.
 */
package io.legado.app.ui.book.read.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.ui.book.read.ReadMenuButtonConfig.ButtonRef
import io.legado.app.ui.book.read.config.ReadMenuButtonManageActivity.IconRequest
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun ButtonRef.withIconPath(nightIcon: Boolean, filePath: String): ButtonRef {
    // Only one slot changes; with nightIcon true, iconPath keeps its old value.
    return if (nightIcon) {
        copy(nightIconPath = filePath)
    } else {
        copy(iconPath = filePath)
    }
}

internal suspend fun ReadMenuButtonManageActivity.applyIconFile(uri: Uri, request: IconRequest) {
    runCatching {
        withContext(Dispatchers.IO) {
            decodeIconFile(this@applyIconFile, uri, request)
        }
    }.onSuccess { path ->
        updateButtonRef(request.ref, request.ref.withIconPath(request.nightIcon, path))
        toastOnUi(R.string.success)
    }.onFailure { e ->
        val message = e.localizedMessage ?: getString(R.string.navigation_icon_decode_failed)
        toastOnUi(message)
    }
    // Runs after either outcome, so the pending request is cleared whether decoding succeeded or
    // failed.
    pendingIconRequest = null
}
