/*
 * Tests the read-aloud panel that opens from the reader's 朗读 menu entry, using a ReadAloudBook
 * helper that shelves the book, registers HTTP engines and records what the engine served. putBook
 * runs before each test and sets engine 甲 (voice a) as the current one. The tests then work the
 * panel with Compose actions and check AppConfig, the recorded request parameters and on-screen
 * bounds. clear undoes the helper's setup after each test.
 */
package io.legado.app.ui.book.read

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import io.legado.app.data.appDb
import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.config.AppConfig
import io.legado.app.idleUntil
import io.legado.app.service.BaseReadAloudService
import io.legado.app.service.ReadAloudBook
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The read-aloud panel's engine sheet and its folded capsule, from the reader's menu. */
@RunWith(RobolectricTestRunner::class)
class ReadAloudPanelTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val readAloud = ReadAloudBook("面板")
    private val app = readAloud.app
    private val tts = readAloud.tts

    @Before
    fun putBook() {
        readAloud.putBook("第一段，天亮了。\n第二段，鸟叫了。\n第三段，人醒了。")
        // The voice is carried in the engine URL's query, and the tests later look for it in the
        // recorded request parameters.
        readAloud.useEngine(readAloud.engineUrl("&voice=a"), "甲")
    }

    /** Opens the book, taps 朗读 in the reader's menu and waits for the first audio of engine 甲. */
    private fun startFromMenu(): ReadBookActivity {
        val activity = readAloud.startFromMenu().get()
        // Playback has started once engine 甲 has received at least one request.
        idleUntil { tts.requests().isNotEmpty() }
        return activity
    }

    @Test
    fun engineSheetListsTheEnginesAndTheOnePickedReadsOn() {
        val activity = startFromMenu()
        compose.onNodeWithText("切换引擎").performClick()
        compose.onNodeWithText("✓ 甲").assertExists()
        compose.onNodeWithText("系统朗读").assertExists()
        // an engine added meanwhile comes in with 刷新
        appDb.httpTTSDao.insert(HttpTTS(2L, "乙", readAloud.engineUrl("&voice=b")))
        // The sheet has not reloaded yet, so 乙 is not listed until 刷新 is tapped.
        assertTrue(compose.onAllNodesWithText("乙").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("刷新").performClick()
        compose.onNodeWithText("乙").performClick()
        compose.waitForIdle()
        // ttsEngine holds the chosen engine's id as a string, which is "2" for the HttpTTS
        // inserted with id 2L.
        assertEquals("2", AppConfig.ttsEngine)
        readAloud.deliver(2)
        // Reading has moved on to engine 乙 once a request carries voice=b.
        idleUntil { tts.params().any { it["voice"] == "b" } }
        assertTrue(tts.params().any { it["voice"] == "b" })
        compose.onNodeWithText("切换引擎").performClick()
        compose.onNodeWithText("✓ 乙").assertExists()
        activity.finish()
    }

    @Test
    fun collapsedPanelIsACapsuleThatSnapsToTheNearerEdgeAndExpands() {
        val activity = startFromMenu()
        // paused, so the cover does not turn
        compose.onNodeWithText("暂停").performClick()
        readAloud.deliver(2)
        idleUntil { BaseReadAloudService.state.value.paused }
        compose.onNodeWithText("收起").performClick()
        val panel = activity.binding.readAloudPlayerPanel
        // A 12 dp margin converted to pixels.
        val margin = 12 * app.resources.displayMetrics.density
        val cover = compose.onNodeWithContentDescription("展开")
        fun coverBounds() = cover.fetchSemanticsNode().boundsInRoot
        // it starts at the right edge; let go left of the middle, it goes to the left edge
        val start = coverBounds()
        val density = app.resources.displayMetrics.density
        // The capsule's left edge starts at the panel width less the margin and 194 dp, within 1
        // px. For example, a 480 px panel at density 1 gives 480 − 12 − 194 = 274.
        assertEquals(panel.width - margin - 194 * density, start.left, 1f)
        cover.performTouchInput {
            down(center)
            // Ten moves of width/20 each take the finger half the panel width to the left and 100
            // px up, so it is let go left of the middle.
            repeat(10) { moveBy(Offset(-panel.width / 20f, -10f)) }
            up()
        }
        compose.waitUntil(30_000) { coverBounds().left < panel.width / 2f }
        val left = coverBounds()
        // Once snapped left, the capsule sits at the margin plus 6 dp.
        assertEquals(margin + 6 * density, left.left, 1f)
        // The vertical part of the drag is kept: the capsule ended more than 50 px higher than it
        // started.
        assertTrue("start=$start left=$left", left.top < start.top - 50)
        // a tap on the cover opens the panel again
        cover.performClick()
        compose.onNodeWithText("收起").assertExists()
        assertTrue(panel.isShown)
        activity.finish()
    }

    @After
    fun clear() = readAloud.clear()
}
