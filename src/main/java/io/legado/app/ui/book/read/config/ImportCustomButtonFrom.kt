/*
 * Reads a chosen document as text, parses it into buttons and passes them to importButtons; a
 * failure in reading or parsing shows a toast instead.
 */
package io.legado.app.ui.book.read.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.utils.readText
import io.legado.app.utils.toastOnUi

internal fun ReadMenuButtonManageActivity.importCustomButtonFrom(uri: Uri) {
    runCatching {
        parseImportedButtons(uri.readText(this))
    }.onSuccess {
        importButtons(it)
    }.onFailure {
        // Uses the wrong-format string when the exception has no message.
        toastOnUi(it.localizedMessage ?: getString(R.string.wrong_format))
    }
}
