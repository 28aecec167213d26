/*
 * Reads a chosen document's text and gives it to handleImportText, or toasts the error or a
 * wrong-format fallback.
 */
package io.legado.app.ui.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.utils.readText
import io.legado.app.utils.toastOnUi

fun LibraryContainerManageActivity.importJson(uri: Uri) {
    runCatching {
        uri.readText(this)
    }.onSuccess(::handleImportText).onFailure {
        toastOnUi(it.localizedMessage ?: getString(R.string.wrong_format))
    }
}
