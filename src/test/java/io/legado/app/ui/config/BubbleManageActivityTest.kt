/*
 * Tests the bubble screen. A bubble package zip, built by blueZip, is uploaded to a local
 * FileHost, imported by link and applied. It is then shared as a direct link, which is downloaded
 * back and reimported, and uploaded to an S3Peer container. The second test checks that a share
 * code is refused for the host's http link, and that a code made for an https link is URL-safe
 * Base64 of the kind and the link. The host is stopped in finally in both tests.
 */
package io.legado.app.ui.config

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.util.Base64
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.legado.app.S3Peer
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.DirectLinkUpload
import io.legado.app.help.config.BubblePackageManager
import io.legado.app.idleUntil
import io.legado.app.ui.association.showShibbolethDialog
import io.legado.app.utils.compress.ZipUtils
import io.legado.app.utils.putPrefString
import io.legado.app.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import splitties.init.appCtx
import stubs.filehost.FileHost
import java.io.File
import java.net.URL
import java.nio.file.Files

/** The bubble screen: import a zip by URL, apply it, share it as a link or a code, upload it to the cloud. */
@RunWith(RobolectricTestRunner::class)
class BubbleManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * substring = true lets a label match inside longer text, as with 来源: BOTH.
     */
    private fun waitForText(text: String) =
        idleUntil { runCatching { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false) }

    /**
     * Builds a package folder with a manifest naming 蓝色气泡 and one one-byte image, then zips it
     * into a temp file.
     */
    private fun blueZip(): File {
        val dir = Files.createTempDirectory("bubble").toFile().apply {
            resolve(BubblePackageManager.MANIFEST).writeText("""{"name":"蓝色气泡"}""")
            resolve("1_left.png").writeBytes(byteArrayOf(9))
        }
        return File.createTempFile("blue", ".zip").also { ZipUtils.zipFile(dir, it) }
    }

    @Test
    fun importFromUrlApplyShareAsLinkAndUpload() {
        val host = FileHost().start()
        try {
            // the host's address entered in 我的 → 备份与恢复 → 直链上传地址
            ActivityScenario.launch<ConfigActivity>(
                Intent(appCtx, ConfigActivity::class.java).putExtra(ConfigActivity.EXTRA_CONFIG, ConfigActivity.BACKUP_CONFIG)
            ).use {
                // Sets the direct-link upload address through the settings page itself. The
                // summary must then show the host's URL.
                compose.onNodeWithText("直链上传地址").performClick()
                compose.onNode(hasSetTextAction()).performTextInput(host.baseUrl)
                compose.onNodeWithText("OK").performClick()
                compose.onNodeWithText(host.baseUrl).assertExists()
            }
            val container = S3Peer.container("bubble-screen")
            // Saving the container gives 上传到云端 somewhere to upload later.
            AppCloudStorage.saveContainers(listOf(container))
            val url = runBlocking { DirectLinkUpload.upLoad("blue.zip", blueZip(), "application/zip") }
            ActivityScenario.launch(BubbleManageActivity::class.java).use {
                waitForText("默认气泡")
                // The first ⋮ menu holds 网络导入, used here to import the uploaded zip.
                compose.onAllNodesWithText("⋮")[0].performClick()
                compose.onNodeWithText("网络导入").performClick()
                compose.onNode(hasSetTextAction()).performTextInput(url)
                compose.onNodeWithText("OK").performClick()
                waitForText("蓝色气泡")
                // [1] applies the second listed entry; the check below waits until 蓝色气泡 is the
                // active package folder.
                compose.onAllNodesWithText("应用")[1].performClick()
                idleUntil { BubblePackageManager.activeDirName() == "蓝色气泡" }
                // the link that "分享直链" shares downloads the package
                compose.onAllNodesWithText("⋮")[1].performClick()
                compose.onNodeWithText("分享直链").performClick()
                val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
                var shared: Intent? = null
                // Records the first activity started after the tap: a chooser whose EXTRA_INTENT
                // carries the link as EXTRA_TEXT.
                idleUntil { app.nextStartedActivity?.also { shared = it } != null }
                val link = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
                // The shared link is downloaded and imported again; its manifest name must come
                // back as 蓝色气泡.
                val back = File.createTempFile("back", ".zip").apply { writeBytes(URL(link).readBytes()) }
                assertEquals("蓝色气泡", runBlocking { BubblePackageManager.importZip(back) }.config.name)
                compose.onAllNodesWithText("⋮")[1].performClick()
                compose.onNodeWithText("上传到云端").performClick()
                waitForText("来源: BOTH")
                compose.onNodeWithText("来源: BOTH").assertExists()
                // The upload lands under bubble/bubbles/ as the package's name plus .zip.
                assertTrue(S3Peer.blobStore.blobExists("bubble-screen", "bubble/bubbles/蓝色气泡.zip"))
            }
        } finally {
            host.stop()
        }
    }

    @Test
    fun shareCodeOfTheUploadedPackageOrTheHttpsRefusal() {
        val host = FileHost().start()
        try {
            // Set directly as a preference here; the first test set it through the settings page.
            appCtx.putPrefString(DirectLinkUpload.KEY_URL, host.baseUrl)
            runBlocking { BubblePackageManager.importZip(blueZip()) }
            ActivityScenario.launch(BubbleManageActivity::class.java).use { scenario ->
                waitForText("蓝色气泡")
                compose.onAllNodesWithText("⋮")[1].performClick()
                // The host's links are http, which the share code refuses, as the toast below
                // states.
                compose.onNodeWithText("分享码").performClick()
                // the stand-in host's links are http: no code
                waitFor { ShadowToast.getTextOfLatestToast() != null }
                assertEquals("仅支持 https 链接生成分享码", ShadowToast.getTextOfLatestToast())
                // an https link's code, copied on confirm, holds the kind and the link
                scenario.onActivity { it.showShibbolethDialog("https://files.example/blue.zip", "bubble") }
                compose.onNodeWithText("复制").performClick()
                val code = appCtx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
                // The copied code is URL-safe Base64 of bubble, a number and the link without its
                // scheme, joined by |.
                assertTrue(String(Base64.decode(code, Base64.URL_SAFE)).matches(Regex("bubble\\|\\d+\\|files.example/blue.zip")))
            }
        } finally {
            host.stop()
        }
    }
}
