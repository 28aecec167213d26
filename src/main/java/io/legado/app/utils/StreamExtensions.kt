package io.legado.app.utils

import android.content.Context
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Reads the stream to its end, failing with an [IOException] once more than [maxBytes] bytes
 * arrive, so a huge or endless stream never fills the memory.
 */
fun InputStream.readBytesLimited(maxBytes: Long): ByteArray {
    require(maxBytes >= 0) { "maxBytes < 0" }
    val out = ByteArrayOutputStream()
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var total = 0L
    while (true) {
        val read = read(buffer)
        if (read < 0) break
        total += read
        if (total > maxBytes) throw IOException("content exceeds $maxBytes bytes")
        out.write(buffer, 0, read)
    }
    return out.toByteArray()
}

fun Uri.readBytes(context: Context): ByteArray {
    return context.contentResolver.openInputStream(this)?.use { it.readBytes() }
        ?: throw IOException("cannot open $this")
}

fun Uri.readBytes(context: Context, maxBytes: Long): ByteArray {
    return context.contentResolver.openInputStream(this)?.use { it.readBytesLimited(maxBytes) }
        ?: throw IOException("cannot open $this")
}

fun Uri.readText(context: Context): String {
    return String(readBytes(context), Charsets.UTF_8)
}
