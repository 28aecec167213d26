/*
 * Downloads a theme resource from the URL in path into the staging file and enforces a 32 MiB
 * limit twice. It first checks the length the server declares, then counts the bytes actually
 * copied. A non-success status, an oversized body or an empty body each end the call with an
 * exception.
 */
package io.legado.app.help.config

import io.legado.app.R
import io.legado.app.help.http.newCallResponse
import io.legado.app.help.http.okHttpClient
import splitties.init.appCtx
import java.io.File
import java.io.IOException

internal class ThemePackageManagerDownloadRemoteResource(
    private val path: String,
    private val staging: File
) {

    suspend operator fun invoke() {
        okHttpClient.newCallResponse(0) { url(path) }.use { response ->
            if (!response.isSuccessful) {
                // The message carries the HTTP status code, for example 404, so the user sees why
                // the download failed.
                throw IllegalArgumentException(
                    appCtx.getString(R.string.theme_resource_download_failed, response.code)
                )
            }
            // Resources larger than 32 MiB are rejected
            if (response.body.contentLength() > 32L * 1024 * 1024) {
                throw IOException("theme resource is too large")
            }
            response.body.byteStream().use { input ->
                staging.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    // OkHttp reports an unknown length as -1, which passes the header check above.
                    // The running total is what enforces the cap on streamed or mislabelled
                    // bodies.
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        if (read == 0) continue
                        total += read
                        if (total > 32L * 1024 * 1024) {
                            throw IOException("theme resource is too large")
                        }
                        output.write(buffer, 0, read)
                    }
                    // Throws IllegalStateException when the stream ended without any bytes.
                    check(total > 0) { "theme resource is empty" }
                }
            }
        }
    }

}
