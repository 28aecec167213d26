package io.legado.app.help.book.library

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The encryption of the cloud library's files: AES-GCM with the SHA-256 of the container's
 * password as key; a file is the 12-byte nonce followed by the cipher text.
 */
object LibraryCloudCrypto {

    private const val NONCE_BYTES = 12

    private fun key(password: String) =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(password.toByteArray()), "AES")

    fun encode(text: String, password: String): ByteArray {
        val nonce = ByteArray(NONCE_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(password), GCMParameterSpec(128, nonce))
        return nonce + cipher.doFinal(text.toByteArray())
    }

    /** The text, or null when the bytes are not a file of this password. */
    fun decodeString(bytes: ByteArray, password: String): String? = runCatching {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key(password), GCMParameterSpec(128, bytes, 0, NONCE_BYTES))
        String(cipher.doFinal(bytes, NONCE_BYTES, bytes.size - NONCE_BYTES))
    }.getOrNull()
}
