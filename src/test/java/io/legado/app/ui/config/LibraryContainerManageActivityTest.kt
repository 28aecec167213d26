/*
 * Tests the library container screen's imports and its storage actions against containers from
 * S3Peer. The first test feeds three import formats: an export wrapper read from a file, a single
 * config served by a local HttpServer, and a bare S3 container in the legacy form. It then checks
 * that truncated JSON, or JSON without storage, adds nothing. The second test stores blobs in a
 * bucket, then checks the row menu's connection check and capacity refresh by their toasts and by
 * the stored usedBytes.
 */
package io.legado.app.ui.config

import android.net.Uri
import android.view.View
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.sun.net.httpserver.HttpServer
import io.legado.app.R
import java.net.InetSocketAddress
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import io.legado.app.S3Peer
import io.legado.app.help.book.library.LibraryContainerConfig
import io.legado.app.help.book.library.LibraryContainerManager
import io.legado.app.idleUntil
import io.legado.app.utils.GSON
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LibraryContainerManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun importTakesAnExportAConfigAndALegacyContainerAndRefusesBadJson() {
        // An export wraps a list of configs; importing it must add its one container, found below
        // by name.
        val export = LibraryContainerManageActivity.LibraryContainerExport(
            containers = listOf(LibraryContainerConfig(id = "a", name = "导出的", s3 = S3Peer.container("lib-a")))
        )
        val file = File.createTempFile("containers", ".json").apply { writeText(GSON.toJson(export)) }
        ActivityScenario.launch(LibraryContainerManageActivity::class.java).use { scenario ->
            scenario.onActivity { it.importJson(Uri.fromFile(file)) }
            compose.onNodeWithText("导出的").assertExists()
            // one config, fetched from a URL
            val json = GSON.toJson(LibraryContainerConfig(name = "单个", s3 = S3Peer.container("lib-b"))).toByteArray()
            // Port 0 lets the system pick a free port, and the URL typed below reads it back from
            // server.address.
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/container.json") { exchange ->
                    exchange.sendResponseHeaders(200, json.size.toLong())
                    exchange.responseBody.use { it.write(json) }
                }
                start()
            }
            scenario.onActivity { it.findViewById<View>(R.id.btn_add)!!.performClick() }
            compose.onNodeWithText("网络导入").performClick()
            compose.onNode(hasSetTextAction()).performTextInput("http://127.0.0.1:${server.address.port}/container.json")
            compose.onNodeWithText("OK").performClick()
            // The network import finishes asynchronously, so the test waits until both the
            // exported and the fetched container are listed before stopping the server.
            idleUntil { LibraryContainerManager.list().size == 2 }
            server.stop(0)
            scenario.onActivity {
                // The legacy format is a bare S3 container with an id and a name copied in; as the
                // assertions show, it is listed under that name and keeps it as s3.name.
                it.handleImportText(GSON.toJson(S3Peer.container("lib-c").copy(id = "c", name = "旧格式")))
            }
            assertEquals(listOf("导出的", "单个", "旧格式"), LibraryContainerManager.list().map { it.name })
            assertEquals("旧格式", LibraryContainerManager.list()[2].s3.name)
            scenario.onActivity {
                // Truncated JSON must be refused with the format-error toast.
                it.handleImportText("{\"containers\": [")
                assertEquals("格式不对", ShadowToast.getTextOfLatestToast())
                // This JSON parses but has no storage; the count check below shows that it adds no
                // container.
                it.handleImportText("{\"name\": \"no storage\"}")
            }
            assertEquals(3, LibraryContainerManager.list().size)
        }
    }

    /**
     * Opens the row's overflow menu, runs an action and waits for a toast, since these actions
     * report only by toast. Callers reset ShadowToast before running another action, so the wait
     * cannot end on an old toast.
     */
    private fun rowAction(action: String) {
        compose.onNodeWithText("⋮").performClick()
        compose.onNodeWithText(action).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun connectionCheckAndCapacityRefreshReachTheStorage() {
        val s3 = S3Peer.container("lib-usage")
        // Two blobs of 100 and 250 bytes, so the refresh should record 100 + 250 = 350 bytes.
        listOf(100, 250).forEachIndexed { index, size ->
            S3Peer.blobStore.putBlob("lib-usage", S3Peer.blobStore.blobBuilder("books/$index").payload(ByteArray(size)).build())
        }
        LibraryContainerManager.import(listOf(LibraryContainerConfig(id = "u", name = "书库", s3 = s3)))
        ActivityScenario.launch(LibraryContainerManageActivity::class.java).use {
            rowAction("检查连接")
            assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
            rowAction("刷新容量")
            assertEquals("容量已刷新", ShadowToast.getTextOfLatestToast())
            assertEquals(350L, LibraryContainerManager.list().single().usedBytes)
            compose.onNodeWithText("已用 350 B", substring = true).assertExists()

            // Importing the same id again with a wrong secret key replaces the stored config;
            // reload makes the row use the replacement.
            LibraryContainerManager.import(listOf(LibraryContainerConfig(id = "u", name = "书库", s3 = s3.copy(secretKey = "wrong"))))
            it.onActivity { activity -> activity.reload() }
            ShadowToast.reset()
            rowAction("检查连接")
            // The wrong key must fail the check, with a toast that begins with the S3 status 403.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("S3 403"))
        }
    }
}
