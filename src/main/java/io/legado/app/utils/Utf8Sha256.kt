/*
 * Computes the lowercase hex SHA-256 of a string's UTF-8 bytes, encoding through one 8 KiB buffer
 * so the full byte array is never built; malformed or unmappable characters are replaced, not
 * thrown.
 */
package io.legado.app.utils

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest
import kotlin.text.Charsets

object Utf8Sha256 {
    private const val BUFFER_BYTES = 8 * 1024

    fun digestHex(source: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val encoder = Charsets.UTF_8.newEncoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE)
        val chars = CharBuffer.wrap(source)
        val buffer = ByteBuffer.allocate(BUFFER_BYTES)

        while (true) {
            // With endOfInput true, overflow only means the buffer filled; each pass feeds it to
            // the digest and encodes on.
            val result = encoder.encode(chars, buffer, true)
            buffer.flip()
            digest.update(buffer)
            buffer.clear()
            if (result.isOverflow) continue
            if (result.isUnderflow) break
            result.throwException()
        }

        // Flush writes out bytes the encoder still holds.
        while (true) {
            val result = encoder.flush(buffer)
            buffer.flip()
            digest.update(buffer)
            buffer.clear()
            if (result.isOverflow) continue
            if (result.isUnderflow) break
            result.throwException()
        }

        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
