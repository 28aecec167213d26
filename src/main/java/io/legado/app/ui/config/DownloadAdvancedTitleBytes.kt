/*
 * Fetches a URL's response body as bytes through the shared HTTP client, capped at 8 MiB.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.http.newCallResponseBody
import io.legado.app.help.http.okHttpClient
import io.legado.app.utils.readBytesLimited

suspend fun AdvancedTitleManageActivity.downloadBytes(url: String): ByteArray {
    // use closes the response body even when the size check throws.
    return okHttpClient.newCallResponseBody { url(url) }.use { response ->
        val length = response.contentLength()
        // Reject bodies over 8 MiB when the length is known
        require(length <= 8388608L || length < 0) {
            getString(R.string.advanced_title_too_large)
        }
        response.byteStream().readBytesLimited(
            8388608L
        )
    }
}
