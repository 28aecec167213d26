/*
 * Robolectric tests of multi-role read-aloud. A local AI server assigns speakers through a
 * recordSpeakers tool call, stored characters choose the TTS engine for each line, and the Compose
 * panel lets a line be reassigned. setUp shelves one empty chapter, registers engines 1 and 2 at
 * the same TTS server and turns roles on. Each test saves the chapter text, starts from the reader
 * menu, then waits on requests, cache files or UI text. tearDown resets the AI settings so the
 * next test starts from defaults.
 */
package io.legado.app.service

import ai.AiServer
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookCharacter
import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.characterBookKey
import io.legado.app.help.config.AppConfig
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.idleUntil
import io.legado.app.ui.main.ai.AiImageProviderConfig
import io.legado.app.ui.main.ai.useStandInModel
import io.legado.app.utils.GSON
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Multi-role read-aloud: the AI stand-in tells the speakers, each character reads with its voice. */
@RunWith(RobolectricTestRunner::class)
class ReadAloudRolesTest {

    /**
     * Created empty, because the Compose content comes from the activity the test launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val readAloud = ReadAloudBook("角色")
    private val app = readAloud.app
    private val tts = readAloud.tts
    private val ai = AiServer(0)
    private val book = readAloud.book

    @Before
    fun setUp() {
        // One empty chapter; each test writes its text through startFromMenu before reading
        // starts.
        readAloud.putBook("")
        // Both engines point at the same server, so a line's engine shows only in the cache key
        // prefix, http:1 or http:2.
        listOf(1L, 2L).forEach { appDb.httpTTSDao.insert(HttpTTS(it, "引擎$it", readAloud.engineUrl())) }
        AppConfig.ttsEngine = "1"
        useStandInModel(ai)
        AppConfig.aiReadAloudRoleEnabled = true
    }

    private fun startFromMenu(text: String) {
        BookHelp.saveText(book, readAloud.chapters[0], text)
        readAloud.startFromMenu()
    }

    /**
     * idleUntil does not fail on timeout by itself, so the check is asserted once more.
     */
    private fun await(check: () -> Boolean) {
        idleUntil(600, check)
        assertTrue(check())
    }

    /** The role-assignment requests the stand-in got (not the rounds that bring back a tool's result). */
    private fun roleRequests() = synchronized(ai.requests) {
        ai.requests.filter { it.contains("recordSpeakers") && !it.contains("\"role\":\"tool\"") }
    }

    @Test
    fun speakersFromTheStandInAreStoredAndEachReadsWithItsVoice() {
        val key = book.characterBookKey()
        // 张三 is stored beforehand with engine 2, so his lines use engine 2 while new speakers and
        // narration use engine 1.
        appDb.bookCharacterDao.insertCharacter(
            BookCharacter(bookUrl = key, name = "张三", speechRouteJson = GSON.toJson(SpeechRoute(SpeechRoute.TYPE_HTTP, "2")))
        )
        // An image provider at the local AI server gives the auto-avatar step somewhere to go for
        // new speakers.
        val provider = AiImageProviderConfig(name = "本机画图", baseUrl = ai.baseUrl())
        AppConfig.aiImageProviders = listOf(provider)
        AppConfig.aiCurrentImageProviderId = provider.id
        AppConfig.aiReadAloudAutoCreateAvatar = true
        startFromMenu("张三说：“我们走吧。”\n“等一等。”李四问道。\n天黑了。")
        await { tts.requests().containsAll(listOf("“我们走吧。”", "“等一等。”", "李四问道。")) }
        // the new speaker became a character of the book, and got an avatar
        assertEquals(listOf("张三", "李四"), appDb.bookCharacterDao.characters(key).map { it.name })
        await { appDb.bookCharacterDao.getCharacter(key, "李四")!!.avatar.isNotBlank() }
        val rate = AppConfig.ttsSpeechRate
        val player = readAloud.service!!.get()
        // Keys take the form http:engine||rate|text. 张三's quote is on engine 2, while 李四's quote
        // and the narration 张三说： are on engine 1.
        val files = listOf("http:2||$rate|“我们走吧。”", "http:1||$rate|“等一等。”", "http:1||$rate|张三说：")
        await { files.all { player.getSpeakFileAsMd5(it).isFile } }
        // One role request covers the whole chapter, not one request per line.
        assertEquals(1, roleRequests().size)
        // the panel's role detail lists the speakers; a line given to 张三 is read again with his voice
        compose.onNodeWithText("角色详情").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("李四").fetchSemanticsNodes().isNotEmpty() }
        // The line text can show more than once, so the last node is tapped.
        compose.onAllNodesWithText("“等一等。”").onLast().performClick()
        // More than one 张三 node means a second place now lists him; the last one is then picked.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("张三").fetchSemanticsNodes().size > 1 }
        compose.onAllNodesWithText("张三").onLast().performClick()
        compose.onNodeWithText("确定").performClick()
        // Confirming makes the app send the service a new command, and deliver(2) hands it over so
        // the line is read again.
        idleUntil { shadowOf(app).peekNextStartedService() != null }
        readAloud.deliver(2)
        await { player.getSpeakFileAsMd5("http:2||$rate|“等一等。”").isFile }
    }

    @Test
    fun aLineNobodyCanPlaceIsRetriedOnceThenReadByTheNarrator() {
        // No line names a speaker, so the quote cannot be placed.
        startFromMenu("门外一片漆黑。\n“有人吗？”\n没有回答。")
        await { tts.requests().contains("“有人吗？”") }
        // Two requests: the first leaves the quote unplaced, and exactly one retry follows.
        assertEquals(2, roleRequests().size)
        // Both attempts are recorded as role usage for this book.
        assertEquals(2, appDb.aiReadAloudUsageRecordDao.list("role", book.bookUrl, 10).size)
        // No character is created while the speaker stays unknown.
        assertTrue(appDb.bookCharacterDao.characters(book.characterBookKey()).isEmpty())
        // The unplaced quote falls to the narrator, on engine 1.
        await { readAloud.service!!.get().getSpeakFileAsMd5("http:1||${AppConfig.ttsSpeechRate}|“有人吗？”").isFile }
        // the scene shows the line as the narrator's
        compose.onNodeWithText("场景").performClick()
        // At least three 旁白 labels, one for each of the three lines.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("旁白").fetchSemanticsNodes().size >= 3 }
    }

    @Test
    fun withNoModelTheStartIsBlockedWithTheReason() {
        // With no model configured, the start is stopped before any line reaches the TTS server.
        AppConfig.aiModelConfigs = emptyList()
        startFromMenu("“有人吗？”")
        await { BaseReadAloudService.state.value.message?.contains("请先添加模型") == true }
        compose.waitUntil(30_000) { compose.onAllNodesWithText("请先添加模型", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(tts.requests().isEmpty())
    }

    @After
    fun tearDown() {
        // Stops the service and TTS server and clears the reader before the AI server closes.
        readAloud.clear()
        ai.close()
        AppConfig.aiReadAloudRoleEnabled = false
        AppConfig.aiReadAloudAutoCreateAvatar = false
        AppConfig.aiModelConfigs = emptyList()
        AppConfig.aiImageProviders = emptyList()
    }
}
