/*
 * Checks that jobs given to WebDavTaskQueue reach a terminal status. An upload to a real S3Peer
 * container completes and leaves its blob. A delete aimed at an unknown container id fails and
 * carries its message on the task. end blocks on the queue's tasks flow until the keyed entry is
 * COMPLETED or FAILED.
 */
package io.legado.app.ui.book.cache

import io.legado.app.S3Peer
import io.legado.app.help.AppCloudStorage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebDavTaskQueueTest {

    private fun end(key: String) = runBlocking {
        withTimeout(10_000) {
            // first suspends until an emitted map holds the key in a terminal state; an absent key
            // or a pending status keeps it waiting, and withTimeout throws after 10 000 ms.
            WebDavTaskQueue.tasks.first {
                it[key]?.status == WebDavTaskStatus.COMPLETED || it[key]?.status == WebDavTaskStatus.FAILED
            }[key]!!
        }
    }

    @Test
    fun uploadsAndDeletesEndCompletedOrFailedWithTheMessage() {
        val container = S3Peer.container("queued")
        AppCloudStorage.saveContainers(listOf(container))
        val zip = File.createTempFile("bubble", ".zip").apply { writeText("zip") }
        WebDavTaskQueue.enqueue("bubble:a", WebDavTaskType.BUBBLE_PACKAGE_UPLOAD) {
            AppCloudStorage.uploadBubblePackage("a", zip, container.id, "bubble")
        }
        assertEquals(WebDavTaskStatus.COMPLETED, end("bubble:a").status)
        // The blob key is built from the given prefix, then bubbles/, then the id plus .zip.
        assertTrue(S3Peer.blobStore.blobExists("queued", "bubble/bubbles/a.zip"))

        WebDavTaskQueue.enqueue("theme:b", WebDavTaskType.THEME_PACKAGE_DELETE) {
            // This container id matches none of the saved ones, so the job fails instead of
            // deleting.
            AppCloudStorage.deleteThemePackage(false, "b", "no-such-container", "theme")
        }
        end("theme:b").run {
            assertEquals(WebDavTaskStatus.FAILED, status)
            assertEquals("no cloud container no-such-container", message)
        }
    }
}
