/*
 * Fetches the text at a URL with the shared OkHttp client, suspending the caller, and closes the
 * response body once its string is read.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.help.http.newCallResponseBody
import io.legado.app.help.http.okHttpClient

internal suspend fun fetchButtonsText(url: String) =
    okHttpClient.newCallResponseBody {
        url(url)
    }.use { it.string() }
