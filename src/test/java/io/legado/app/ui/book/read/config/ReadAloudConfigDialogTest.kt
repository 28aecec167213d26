/*
 * These tests drive the read-aloud settings through a ReadAloudBook helper, which shelves a
 * two-paragraph book, points reading at an engine URL and records every request in tts. Each test
 * starts reading from the menu and reaches the settings dialog or the engine chooser. It then
 * checks AppConfig together with what the engine or the shadow system TextToSpeech received.
 * @Before fixes the speech rate and turns ttsFollowSys off, and @After clears the helper and
 * resets the settings the tests change.
 */
package io.legado.app.ui.book.read.config

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.help.config.AppConfig
import io.legado.app.idleUntil
import io.legado.app.service.BaseReadAloudService
import io.legado.app.service.ReadAloudBook
import io.legado.app.ui.book.read.ReadBookActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** The read-aloud settings, the shipped engines and the voices, reached from the reader's read-aloud panel. */
@RunWith(RobolectricTestRunner::class)
class ReadAloudConfigDialogTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The helper for a book named "设置"; tts records the requests its engine receives.
     */
    private val readAloud = ReadAloudBook("设置")
    private val tts = readAloud.tts

    @Before
    fun putBook() {
        readAloud.putBook("第一段，天亮了。\n第二段，鸟叫了。")
        // 175 is the starting rate; one tap on the add button takes it to 185.
        AppConfig.ttsSpeechRate = 175
        AppConfig.ttsFollowSys = false
    }

    private fun startReadAloud(): ReadBookActivity = readAloud.startFromMenu().get()

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Scrolls the preference list to the row that shows [title] and taps it. */
    private fun RecyclerView.tapRow(title: String) {
        // Each poll that doesn't find the row among the attached children scrolls 100 px further,
        // and the wait is bounded at 800. Then the row holding the title is clicked.
        idleUntil(800) {
            ((0 until childCount).map { getChildAt(it) }.any { it.withText(title) != null }).also { if (!it) scrollBy(0, 100) }
        }
        (0 until childCount).map { getChildAt(it) }.first { it.withText(title) != null }.performClick()
    }

    @Test
    fun aFasterSpeedIsHeardAtOnceAndThePreferencesAreStored() {
        // The "{{speakSpeed}}" placeholder puts the current rate into each request's speed
        // parameter.
        readAloud.useEngine(readAloud.engineUrl("&speed={{speakSpeed}}"))
        val activity = startReadAloud()
        // Waiting for three requests and an active cue ensures playback is under way before the
        // rate changes.
        idleUntil(800) { tts.requests().size >= 3 && BaseReadAloudService.state.value.cueIndex >= 0 }
        // Every request so far carried speed 175.
        assertEquals(setOf("175"), tts.params().map { it["speed"] }.toSet())
        compose.onNodeWithText("朗读设置").performClick()
        idleUntil(800) { activity.supportFragmentManager.findFragmentByTag("readAloudConfig")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("readAloudConfig") as ReadAloudConfigDialog
        val view = dialog.requireView()
        assertEquals("175", view.findViewById<TextView>(R.id.tv_tts_speed_value)!!.text)
        // One tap raises 175 to 185, a step of 10, and updates the label in the same call.
        view.findViewById<View>(R.id.iv_tts_speech_add)!!.performClick()
        assertEquals(185, AppConfig.ttsSpeechRate)
        assertEquals("185", view.findViewById<TextView>(R.id.tv_tts_speed_value)!!.text)
        // the service reads the current paragraph again at the new speed
        readAloud.deliver(2)
        idleUntil(800) { tts.params().any { it["speed"] == "185" } }
        val cue = BaseReadAloudService.state.value.let { it.cues[it.cueIndex].text }
        // A 185 request for the current cue's own text shows the current paragraph is requested
        // again at the new rate.
        assertTrue(tts.params().any { it["speed"] == "185" && it["text"] == cue })

        // The preference list is found by climbing from the "朗读悬浮球" view to the ancestor whose
        // parent is a RecyclerView.
        val prefs = view.findViewById<View>(R.id.read_aloud_preferences)!!
            .withText("朗读悬浮球")!!.let { generateSequence(it) { v -> v.parent as? View } }
            .first { it.parent is RecyclerView }.parent as RecyclerView
        prefs.tapRow("朗读悬浮球")
        assertTrue(AppConfig.readAloudFloatingBall)
        prefs.tapRow("多角色朗读")
        assertTrue(AppConfig.aiReadAloudRoleEnabled)
        prefs.tapRow("多角色朗读提示词")
        // The last editable node is the prompt dialog's field, which opens above the settings.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("旁白用平静的声音")
        compose.onNodeWithText("OK").performClick()
        assertEquals("旁白用平静的声音", AppConfig.aiReadAloudMultiRolePrompt)
        activity.finish()
    }

    @Test
    fun importingTheDefaultEnginesListsThem() {
        // With no engine chosen, the engine dialog is opened from a clean setting.
        AppConfig.ttsEngine = null
        val activity = startReadAloud()
        compose.onNodeWithText("朗读引擎").performClick()
        compose.onNodeWithText("导入默认").performClick()
        // Importing the defaults lists the local engines once the database write has finished.
        idleUntil(800) { compose.onAllNodesWithText("本机朗读（普通话）").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(
            setOf("本机朗读（普通话）", "本机朗读（粤语）", "本机朗读（英语）"), appDb.httpTTSDao.all.map { it.name }.toSet(),
        )
        // importing again puts the same engines back, no copies
        compose.onNodeWithText("导入默认").performClick()
        // The condition never holds, so the helper idles for its whole limit, giving the second
        // import time to run before the count.
        idleUntil(100) { false }
        // Still three rows, so importing again neither adds copies nor fails.
        assertEquals(3, appDb.httpTTSDao.all.size)
        activity.finish()
    }

    /** The system TTS made after [after] says that it is ready (the shadow leaves that to the test). */
    private fun systemTtsReady(after: TextToSpeech?): TextToSpeech {
        // The wait is for an instance other than [after], which is the one the step just taken
        // made.
        idleUntil(800) { ShadowTextToSpeech.getLastTextToSpeechInstance().let { it != null && it !== after } }
        // The shadow calls no init listener by itself, so the test reports SUCCESS to it.
        return ShadowTextToSpeech.getLastTextToSpeechInstance().also { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
    }

    @Test
    fun aVoicePickedInTheChooserReadsTheNextParagraphs() {
        // Registering the voice on the shadow makes it appear in the system engine's catalogue.
        ShadowTextToSpeech.addVoice(Voice("yue-hk", Locale("yue", "HK"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        readAloud.useEngine(readAloud.engineUrl())
        val activity = startReadAloud()
        idleUntil(800) { tts.requests().size >= 3 }
        compose.onNodeWithText("朗读引擎").performClick()
        // the first row is the system's default engine
        val before = ShadowTextToSpeech.getLastTextToSpeechInstance()
        compose.onAllNodesWithText("发言人").onFirst().performClick()
        // Opening the voice list creates its own TextToSpeech, which has to be readied before
        // voices load.
        val catalogue = systemTtsReady(before)
        // The compose clock waits up to 30 s for the voice list to show "yue-hk".
        compose.waitUntil(30_000) { compose.onAllNodesWithText("yue-hk").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("默认声音").assertExists()
        compose.onNodeWithText("yue-hk").performClick()
        // Choosing a system voice stores an empty engine and the voice name.
        assertEquals("", AppConfig.ttsEngine)
        assertEquals("yue-hk", AppConfig.ttsVoice)
        // Tapping the second paragraph in the chooser's text restarts reading from there.
        compose.onNodeWithText("第二段，鸟叫了。").performClick()
        readAloud.deliver(2)
        // Reading creates a further TextToSpeech after the catalogue's one, and it is readied the
        // same way.
        val reader = systemTtsReady(catalogue)
        idleUntil(800) { shadowOf(reader).currentVoice != null }
        // That reader speaks with the chosen voice.
        assertEquals("yue-hk", shadowOf(reader).currentVoice.name)
        activity.finish()
    }

    @After
    fun clear() {
        readAloud.clear()
        AppConfig.ttsVoice = ""
        AppConfig.ttsSpeechRate = 175
        AppConfig.readAloudFloatingBall = false
        AppConfig.aiReadAloudRoleEnabled = false
        AppConfig.aiReadAloudMultiRolePrompt = ""
    }
}
