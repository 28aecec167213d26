/*
 * Downloads a template over HTTP, capping its size at 8 MiB.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.http.newCallResponseBody
import io.legado.app.help.http.okHttpClient
import io.legado.app.utils.readBytesLimited

internal suspend fun AdvancedTipManageActivity.importNetworkBytes(url: String): ByteArray {

    // use closes the response body once the bytes are read or an error is thrown.
    return okHttpClient.newCallResponseBody { url(url) }.use { body ->

        val length = body.contentLength()

        // templates larger than 8 MiB are rejected
        if (length > 8388608L && length >= 0) {

            throw IllegalArgumentException(getString(R.string.advanced_title_too_large))

        }

        body.byteStream().readBytesLimited(8388608L)

    }

}
