/*
 * Exercises the tip-template screen end to end. A local FileHost is started, and
 * DirectLinkUpload's URL preference is pointed at it, so uploaded files come back as links the
 * screen can import. The test adds a built-in template and applies it, then submits JSON with an
 * unknown position to see it refused. It then imports one small and one oversized template by
 * link. The host is stopped in finally even when an assertion fails.
 */
package io.legado.app.ui.config

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import io.legado.app.help.DirectLinkUpload
import io.legado.app.help.config.AdvancedTipConfig
import io.legado.app.help.config.AdvancedTipSlot
import io.legado.app.idleUntil
import io.legado.app.utils.putPrefString
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import splitties.init.appCtx
import stubs.filehost.FileHost
import java.io.File

/** The tip-template screen: add from built-in, apply, refuse a bad edit, import by URL under the 8 MiB cap. */
@RunWith(RobolectricTestRunner::class)
class AdvancedTipManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Polls through idleUntil until some node shows the text. A query that throws counts as not
     * yet shown instead of ending the wait.
     */
    private fun waitForText(text: String) =
        idleUntil { runCatching { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false) }

    /**
     * Opens the add menu under its 页眉页脚动画 label and picks the given entry.
     */
    private fun addMenu(choice: String) {
        compose.onNodeWithText("页眉页脚动画").performClick()
        compose.onNodeWithText(choice).performClick()
    }

    @Test
    fun addFromBuiltinApplyRefuseBadJsonAndImportByUrl() {
        val host = FileHost().start()
        try {
            // Must be set before any upload so upLoad sends files to this host and returns its
            // links.
            appCtx.putPrefString(DirectLinkUpload.KEY_URL, host.baseUrl)
            ActivityScenario.launch(AdvancedTipManageActivity::class.java).use {
                waitForText("内置提示")
                addMenu("从内置模板添加")
                waitForText("未命名")
                // [1] clicks the second 应用 button on screen; the check below waits for
                // FOOTER_RIGHT to hold a document.
                compose.onAllNodesWithText("应用")[1].performClick()
                idleUntil { AdvancedTipConfig.rawDocument(AdvancedTipSlot.FOOTER_RIGHT) != null }
                assertNotNull(AdvancedTipConfig.rawDocument(AdvancedTipSlot.FOOTER_RIGHT))
                // an edit that is no tip template is refused and changes nothing
                compose.onAllNodesWithText("编辑")[1].performClick()
                waitForText("OK")
                compose.onNode(hasSetTextAction()).performTextClearance()
                // The field is cleared first, then given JSON whose only key, middle, is not a tip
                // position, which the toast reports as 未知的提示位置.
                compose.onNode(hasSetTextAction()).performTextInput("{\"middle\":1}")
                compose.onNodeWithText("OK").performClick()
                idleUntil { ShadowToast.getTextOfLatestToast()?.contains("未知的提示位置") == true }
                // The refused edit wrote nothing: HEADER_LEFT stays empty and FOOTER_RIGHT keeps
                // the template applied earlier.
                assertNull(AdvancedTipConfig.rawDocument(AdvancedTipSlot.HEADER_LEFT))
                assertNotNull(AdvancedTipConfig.rawDocument(AdvancedTipSlot.FOOTER_RIGHT))
                // a template by URL takes its name from the link; one over 8 MiB is refused
                val small = File.createTempFile("tip", ".json").apply {
                    // A valid template that fills only header_left with a 10×10 document and no
                    // layers.
                    writeText("""{"header_left":{"w":10,"h":10,"layers":[]}}""")
                }
                // 9 shl 20 is 9 × 1,048,576 = 9,437,184 bytes of spaces, 1 MiB over the 8 MiB cap.
                val big = File.createTempFile("big", ".json").apply { writeBytes(ByteArray(9 shl 20) { ' '.code.toByte() }) }
                // runBlocking finishes both uploads before any link is typed into the import
                // dialog.
                val links = runBlocking {
                    listOf(DirectLinkUpload.upLoad("顶部.json", small, "application/json"),
                        DirectLinkUpload.upLoad("big.json", big, "application/json"))
                }
                addMenu("网络导入")
                compose.onNode(hasSetTextAction()).performTextInput(links[0])
                compose.onNodeWithText("OK").performClick()
                // The imported entry is named 顶部, from the uploaded file name 顶部.json without its
                // extension.
                waitForText("顶部")
                addMenu("网络导入")
                compose.onNode(hasSetTextAction()).performTextInput(links[1])
                compose.onNodeWithText("OK").performClick()
                idleUntil { ShadowToast.getTextOfLatestToast()?.contains("网络导入失败") == true }
                // The whole toast text is checked, including the size reason after the failure
                // prefix.
                assertEquals("网络导入失败: 模板超过 8 MiB", ShadowToast.getTextOfLatestToast())
            }
        } finally {
            host.stop()
        }
    }
}
