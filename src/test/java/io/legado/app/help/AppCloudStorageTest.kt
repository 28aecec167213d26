/*
 * Sends theme and bubble packages through AppCloudStorage to the s3proxy peer. One test uploads a
 * zip, checks where the blob lands, downloads it back byte for byte and deletes it. The other
 * points a container at a wrong secret and expects the server's refusal in the error message.
 */
package io.legado.app.help

import io.legado.app.S3Peer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class AppCloudStorageTest {

    @Test
    fun packageGoesUpComesBackAndGoesAway() = runBlocking {
        val container = S3Peer.container("packages")
        AppCloudStorage.saveContainers(listOf(container))
        // 3000 bytes counting up and wrapping, so the byte comparison below catches any change.
        val zip = File.createTempFile("theme", ".zip").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        AppCloudStorage.uploadThemePackage(true, "夜色 theme", zip, container.id, "theme")
        // stored under the scope, by day or night
        assertTrue(S3Peer.blobStore.blobExists("packages", "theme/themes/night/夜色 theme.zip"))

        val back = File.createTempFile("back", ".zip")
        AppCloudStorage.downloadThemePackage(true, "夜色 theme", back, container.id, "theme")
        assertArrayEquals(zip.readBytes(), back.readBytes())

        AppCloudStorage.deleteThemePackage(true, "夜色 theme", container.id, "theme")
        // After the delete, downloading the same package fails with an IOException.
        val gone = runCatching { AppCloudStorage.downloadThemePackage(true, "夜色 theme", back, container.id, "theme") }
        assertTrue(gone.exceptionOrNull() is IOException)
    }

    @Test
    fun wrongSecretIsRefusedWithTheServersMessage() = runBlocking {
        // The bucket exists, but requests are signed with a wrong secret.
        val container = S3Peer.container("refused", secretKey = "wrong")
        AppCloudStorage.saveContainers(listOf(container))
        val error = runCatching {
            AppCloudStorage.uploadBubblePackage("b", File.createTempFile("bubble", ".zip"), container.id, "bubble")
        }.exceptionOrNull()
        // The error message starts with "S3 403", the status the server sent back.
        assertEquals("S3 403", error?.message?.take(6))
    }
}
