/*
 * Tests the chapter-title template screen. One test imports a template from a link served by a
 * local FileHost, switches its split rule to chapter number and applies it, then checks the JSON
 * in the active package file. The other stores a template whose name holds a slash and exports it
 * through the document-create flow. Robolectric's content resolver routes that write into a byte
 * stream the test compares with the stored JSON.
 */
package io.legado.app.ui.config

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.legado.app.help.DirectLinkUpload
import io.legado.app.help.config.AdvancedTitlePackageManager
import io.legado.app.idleUntil
import io.legado.app.utils.putPrefString
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import splitties.init.appCtx
import stubs.filehost.FileHost
import java.io.File

/** The title-template screen: import by URL, set the split rule, apply. */
@RunWith(RobolectricTestRunner::class)
class AdvancedTitleManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Polls until some node shows the text; a query that throws counts as not yet shown.
     */
    private fun waitForText(text: String) =
        idleUntil { runCatching { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false) }

    @Test
    fun importByUrlSetSplitRuleAndApply() {
        val host = FileHost().start()
        try {
            appCtx.putPrefString(DirectLinkUpload.KEY_URL, host.baseUrl)
            // A minimal title template of 300 by 80 with no layers.
            val json = File.createTempFile("title", ".json").apply { writeText("""{"w":300,"h":80,"layers":[]}""") }
            // Uploaded as 卷首.json, so the imported entry is listed as 卷首.
            val link = runBlocking { DirectLinkUpload.upLoad("卷首.json", json, "application/json") }
            ActivityScenario.launch(AdvancedTitleManageActivity::class.java).use {
                compose.onNodeWithText("章节标题动画").performClick()
                compose.onNodeWithText("网络导入").performClick()
                compose.onNode(hasSetTextAction()).performTextInput(link)
                compose.onNodeWithText("OK").performClick()
                waitForText("卷首")
                // onNodeWithText fails unless exactly one ⋮ is shown, so the imported template
                // must be the only entry with this menu.
                compose.onNodeWithText("⋮").performClick()
                compose.onNodeWithText("拆分规则").performClick()
                compose.onNodeWithText("按章节序号拆分").performClick()
                // Waits for the chosen rule's label so the change is in place before 应用 is
                // pressed.
                waitForText("按章节序号拆分")
                compose.onNodeWithText("应用").performClick()
                idleUntil { AdvancedTitlePackageManager.activeId() != null }
                // The active file stores the split rule by its enum name, CHAPTER_NUMBER.
                assertTrue(AdvancedTitlePackageManager.activeFile.readText().contains("\"splitRule\":\"CHAPTER_NUMBER\""))
            }
        } finally {
            host.stop()
        }
    }

    @Test
    fun exportWritesTheJsonUnderASafeName() {
        val json = """{"w":300,"h":80,"layers":[]}"""
        // The name holds /, a character that cannot appear in a file name.
        AdvancedTitlePackageManager.addOrUpdate("卷/首", json)
        val uri = Uri.parse("content://documents/title.json")
        val exported = ByteArrayOutputStream()
        // Any output stream the activity opens for this uri now writes into exported.
        shadowOf(ApplicationProvider.getApplicationContext<Application>().contentResolver).registerOutputStream(uri, exported)
        ActivityScenario.launch(AdvancedTitleManageActivity::class.java).use { scenario ->
            waitForText("卷/首")
            compose.onNodeWithText("⋮").performClick()
            compose.onNodeWithText("导出").performClick()
            lateinit var activity: Activity
            scenario.onActivity { activity = it }
            // Export starts a document-create request for a result; the test waits until one has
            // been recorded.
            idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
            scenario.onActivity {
                val request = shadowOf(it).nextStartedActivityForResult
                // The suggested file name replaces / with _ and adds .json: 卷/首 becomes 卷_首.json.
                assertEquals("卷_首.json", request.intent.getStringExtra(Intent.EXTRA_TITLE))
                // Answering RESULT_OK with the registered uri makes the screen write the template
                // there.
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
            }
            // The exported bytes must equal the stored JSON exactly, with no reformatting.
            assertEquals(json, exported.toString("UTF-8"))
        }
    }
}
