/*
 * Drives the read-aloud panel's speaker-group screen and an engine's detail screen through Compose
 * test nodes under Robolectric, and checks the database after each UI step. putBook runs before
 * every test: it seeds a book and two HTTP TTS rows that share one URL, and it selects engine "1".
 * Each test must call openChooser first, because both tests start from the engine chooser it
 * opens. The group test is one ordered sequence: create a group, add both engines, see them marked
 * as held, disable the group, remove one item, then delete the group. clear resets the reader
 * helper and the voice setting afterwards.
 */
package io.legado.app.ui.book.read.config

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import io.legado.app.data.appDb
import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.config.AppConfig
import io.legado.app.idleUntil
import io.legado.app.service.ReadAloudBook
import io.legado.app.ui.book.read.ReadBookActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** The speaker groups and an engine's voice list, reached from the speech-engine chooser of the read-aloud panel. */
@RunWith(RobolectricTestRunner::class)
class SpeakerGroupManageTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The same helper object is used by putBook, both tests and clear, so the book and the speech
     * engine it manages stay the same from setup through teardown.
     */
    private val readAloud = ReadAloudBook("分组")

    @Before
    fun putBook() {
        readAloud.putBook("第一段，天亮了。\n第二段，鸟叫了。")
        val url = readAloud.engineUrl()
        // Both rows share one URL, so the two engines differ only by id and name; ids 1 and 2 come
        // back later as engineValue "1" and "2".
        appDb.httpTTSDao.insert(HttpTTS(1L, "甲引擎", url), HttpTTS(2L, "乙引擎", url))
        // The engine setting holds an id as a string, here the id of the first row.
        AppConfig.ttsEngine = "1"
    }

    /** Opens the book, starts read-aloud from the reader's menu and opens the panel's engine chooser. */
    private fun openChooser(): ReadBookActivity {
        val activity = readAloud.startFromMenu().get()
        // Waits until the speech engine has received a request, so read-aloud is running before
        // the chooser is opened.
        idleUntil { readAloud.tts.requests().isNotEmpty() }
        compose.onNodeWithText("朗读引擎").performClick()
        return activity
    }

    /**
     * Returns false instead of throwing when no node matches, and also accepts several matches, so
     * it can be polled inside waitUntil.
     */
    private fun hasText(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aGroupIsMadeFilledSwitchedEmptiedAndDeleted() {
        val activity = openChooser()
        compose.onNodeWithText("发言人分组").performClick()
        compose.onNodeWithText("还没有发言人分组").assertExists()
        compose.onNodeWithText("新建分组").performClick()
        // The last editable node is taken as the new group's name field.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("旁白组")
        compose.onNodeWithText("保存").performClick()
        // Saving is asynchronous, so the test polls for up to 30 seconds; the database read below
        // expects exactly one group, because single throws on zero or several.
        compose.waitUntil(30_000) { hasText("旁白组") }
        val group = appDb.readAloudSpeakerGroupDao.groups().single()
        assertEquals("旁白组", group.name)

        // both engines' own voices, picked together
        compose.onNodeWithText("添加发言人").performClick()
        // The picker's counter starts at 添加（0）; waiting for it and for the second engine's row
        // ensures the list is filled before any rows are clicked.
        compose.waitUntil(30_000) { hasText("乙引擎") && hasText("添加（0）") }
        // onLast picks the picker's own row when the engine name also appears earlier on screen.
        compose.onAllNodesWithText("甲引擎").onLast().performClick()
        compose.onAllNodesWithText("乙引擎").onLast().performClick()
        compose.onNodeWithText("添加（2）").performClick()
        compose.waitUntil(30_000) { !hasText("添加（2）") }
        // Each picked engine becomes one item that pairs its name with its id as a string.
        assertEquals(setOf("甲引擎" to "1", "乙引擎" to "2"), appDb.readAloudSpeakerGroupDao.items().map { it.speakerName to it.engineValue }.toSet())

        // voices the group holds can't be picked again
        compose.onNodeWithText("添加发言人").performClick()
        // Two 已添加 labels show that both held rows are marked; the click on one of them below must
        // leave the counter at 0.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("已添加").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("乙引擎").onLast().performClick()
        compose.onNodeWithText("添加（0）").assertExists()
        // Closes the picker without adding anything; onLast selects the dialog's button.
        compose.onAllNodesWithText("取消").onLast().performClick()

        compose.onNodeWithText("停用").performClick()
        compose.waitUntil(30_000) { hasText("已停用") }
        // Disabling is stored on the group row itself, not only shown as 已停用.
        assertFalse(appDb.readAloudSpeakerGroupDao.groups().single().enabled)

        // Removes the first of the two items; the number of 移除 buttons drops from 2 to 1 once the
        // list redraws.
        compose.onAllNodesWithText("移除").onFirst().performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("移除").fetchSemanticsNodes().size == 1 }
        assertEquals(1, appDb.readAloudSpeakerGroupDao.items().size)

        // The first 删除 opens a confirmation that names the group.
        compose.onAllNodesWithText("删除").onLast().performClick()
        compose.onNodeWithText("删除分组“旁白组”及其中的发言人？").assertExists()
        // This is the dialog's own 删除, which confirms; deleting the group also deletes its items,
        // as the two zero counts check.
        compose.onAllNodesWithText("删除").onLast().performClick()
        compose.waitUntil(30_000) { hasText("还没有发言人分组") }
        assertEquals(0, appDb.readAloudSpeakerGroupDao.groups().size)
        assertEquals(0, appDb.readAloudSpeakerGroupDao.items().size)
        activity.finish()
    }

    @Test
    fun anEngineDetailListsItsVoices() {
        // Registers one extra voice with the Robolectric TTS shadow before the reader starts, so
        // engine instances created later can list it.
        ShadowTextToSpeech.addVoice(Voice("yue-hk", Locale("yue", "HK"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        val activity = openChooser()
        // The TextToSpeech instance already created for read-aloud; the detail screen's engine is
        // recognised as any later instance that differs from this one.
        val before = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // the first row is the system's default engine
        compose.onAllNodesWithText("详情").onFirst().performClick()
        idleUntil { ShadowTextToSpeech.getLastTextToSpeechInstance().let { it != null && it !== before } }
        // The test reports a successful init on the new instance itself, which lets the detail
        // screen go on to list voices.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        compose.waitUntil(30_000) { hasText("yue-hk") }
        compose.onNodeWithText("默认声音").assertExists()
        // A voice row reads as the locale's display name, a middle dot and the voice name;
        // displayName is computed so the expected text matches the JVM's default locale.
        compose.onNodeWithText(Locale("yue", "HK").displayName + " · yue-hk").assertExists()
        activity.finish()
    }

    @After
    fun clear() {
        readAloud.clear()
        // Empties the voice setting so the next test starts without one.
        AppConfig.ttsVoice = ""
    }
}
