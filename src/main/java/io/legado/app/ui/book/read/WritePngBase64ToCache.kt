/*
 * Decodes Base64 PNG text, with or without a data-URL prefix, into a timestamped cache file on the
 * IO dispatcher and returns it.
 */
package io.legado.app.ui.book.read

import android.content.Context
import android.util.Base64
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun String.writePngBase64ToCache(context: Context): File = withContext(Dispatchers.IO) {
    val dir = File(context.cacheDir, "share_note").apply { mkdirs() }
    val output = File(dir, "share_note_${System.currentTimeMillis()}.png")
    // Strip an optional data-URL prefix such as "data:image/png;base64,"
    val raw = substringAfter(",", this@writePngBase64ToCache).trim()
    // The cap is 32 × 1024 × 1024 = 33554432 Base64 characters, about 24 MiB once decoded at three
    // bytes per four characters. The check runs before the file is opened.
    if (raw.length > 33554432) {
        throw IllegalStateException("captured image is too large")
    }
    output.outputStream().use { stream ->
        stream.write(Base64.decode(raw, Base64.DEFAULT))
    }
    output
}
