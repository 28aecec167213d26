/*
 * Downloads a URL's body as text with the shared OkHttp client, and use closes the body after
 * reading.
 */
package io.legado.app.ui.config

import io.legado.app.help.http.newCallResponseBody
import io.legado.app.help.http.okHttpClient

suspend fun fetchContainerUrlText(url: String): String {
    return okHttpClient.newCallResponseBody {
        url(url)
    }.use { response ->
        response.string()
    }
}
