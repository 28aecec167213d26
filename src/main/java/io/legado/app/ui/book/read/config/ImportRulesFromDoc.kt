/*
 * Reads a document as UTF-8, parses it into paragraph rules, stores them off the main thread and
 * reloads the list, showing the result in a toast.
 */
package io.legado.app.ui.book.read.config

import android.net.Uri
import io.legado.app.R
import io.legado.app.utils.readBytes
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ParagraphRuleManageActivity.importRulesFromDoc(uri: Uri) {
    kotlin.runCatching {
        // Imported files are limited to 16 MiB
        parseImportedRules(String(uri.readBytes(this, 16777216L), Charsets.UTF_8))
    }.onSuccess { rules ->
        if (rules.isEmpty()) {
            // An empty parse result gives a wrong-format toast and stores nothing.
            toastOnUi(R.string.wrong_format)
        } else {
            withContext(Dispatchers.IO) {
                insertImportedRules(rules)
            }
            load()
            toastOnUi(R.string.success)
        }
    }.onFailure {
        // Read or parse errors show their own message when they have one.
        toastOnUi(it.localizedMessage ?: getString(R.string.wrong_format))
    }
}
