/*
 * Downloads rule text from a URL and reads the body with a size limit.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.help.http.newCallResponseBody
import io.legado.app.help.http.okHttpClient
import io.legado.app.ui.association.readLimitedImportText

internal suspend fun fetchRuleText(url: String): String {
    // use closes the response body once it is read, even when reading throws.
    return okHttpClient.newCallResponseBody {
        url(url)
    }.use { responseBody ->
        // Downloaded rule text is limited to 16 MiB
        responseBody.readLimitedImportText(16777216L)
    }
}
