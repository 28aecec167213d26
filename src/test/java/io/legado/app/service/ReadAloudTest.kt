package io.legado.app.service

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.book.BookHelp
import io.legado.app.help.config.AppConfig
import io.legado.app.idleUntil
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.ReadBookActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import tts.TtsServer
import java.time.Duration

/** Read-aloud from the reader's menu through an HTTP TTS engine (the TTS stand-in). */
@RunWith(RobolectricTestRunner::class)
class ReadAloudTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val tts = TtsServer(0).start()
    private val book = Book(bookUrl = "local://朗读.txt", origin = "local", name = "朗读", author = "某人")
    private var service: ServiceController<HttpReadAloudService>? = null

    @Before
    fun putBook() {
        appDb.clearAllTables()
        ReadBook.book = null
        ReadBook.curTextChapter = null
        val chapters = (0..1).map { BookChapter("c$it", "第${it + 1}章", bookUrl = book.bookUrl, index = it) }
        appDb.bookDao.insert(book)
        appDb.bookChapterDao.insert(*chapters.toTypedArray())
        BookHelp.saveText(book, chapters[0], "第一段，天亮了。\n第二段，鸟叫了。\n第三段，人醒了。")
        BookHelp.saveText(book, chapters[1], "下一章的一段。")
    }

    /** Opens the book and taps 朗读 in the reader's menu; the service gets the command it was sent. */
    private fun startFromMenu(): ReadBookActivity {
        val intent = Intent(app, ReadBookActivity::class.java).putExtra("bookUrl", book.bookUrl)
        val activity = Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup().get()
        idleUntil { ReadBook.curTextChapter != null }
        activity.showActionMenu()
        activity.binding.readMenu.findViewById<TextView>(R.id.tv_read_aloud)!!.performClick()
        service = Robolectric.buildService(HttpReadAloudService::class.java, deliver()).create()
        service!!.startCommand(0, 1)
        return activity
    }

    private fun deliver(): Intent = shadowOf(app).nextStartedService

    @Test
    fun readsEachParagraphThroughTheEngineInOrderAndMovesTheCue() {
        val engine = HttpTTS(1L, "本机", "${tts.baseUrl()}/tts?text={{encodeURIComponent(speakText)}}&speed={{speakSpeed}}")
        appDb.httpTTSDao.insert(engine)
        AppConfig.ttsEngine = engine.id.toString()
        val activity = startFromMenu()
        val expected = listOf("第1章", "第一段，天亮了。", "第二段，鸟叫了。", "第三段，人醒了。")
        idleUntil(400) { tts.requests().size >= expected.size }
        assertEquals(expected, tts.requests())
        assertEquals(1, tts.maxInFlight())
        val player = service!!.get().exoPlayer
        idleUntil { player.mediaItemCount == expected.size }
        assertTrue(activity.binding.readAloudPlayerPanel.isShown)
        idleUntil { compose.onAllNodesWithText("第二段，鸟叫了。", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("第二段，鸟叫了。", useUnmergedTree = true).assertExists()
        // the player moves on through the paragraphs: the cue follows
        run {
            repeat(3000) {
                if (BaseReadAloudService.state.value.cueIndex >= 2) return@run
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(10)
            }
        }
        assertTrue(BaseReadAloudService.state.value.cueIndex >= 2)
        activity.finish()
    }

    @Test
    fun panelSeeksPausesSetsTheTimerAndStops() {
        val engine = HttpTTS(1L, "本机", "${tts.baseUrl()}/tts,{\"method\":\"POST\",\"body\":\"text={{encodeURIComponent(speakText)}}\"}")
        appDb.httpTTSDao.insert(engine)
        AppConfig.ttsEngine = engine.id.toString()
        val activity = startFromMenu()
        idleUntil(400) { tts.requests().size >= 4 }
        compose.onNodeWithText("第三段，人醒了。").performClick()
        service!!.withIntent(deliver()).startCommand(0, 2)
        idleUntil { BaseReadAloudService.state.value.cueIndex == 3 }
        compose.onNodeWithText("暂停").performClick()
        service!!.withIntent(deliver()).startCommand(0, 3)
        idleUntil { BaseReadAloudService.state.value.paused }
        assertTrue(BaseReadAloudService.state.value.paused)
        assertFalse(service!!.get().exoPlayer.playWhenReady)
        compose.onNodeWithText("定时").performClick()
        service!!.withIntent(deliver()).startCommand(0, 4)
        compose.onNodeWithText("定时 15 分钟").assertExists()
        compose.onNodeWithText("停止").performClick()
        service!!.withIntent(deliver()).startCommand(0, 5)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        assertFalse(activity.binding.readAloudPlayerPanel.isShown)
        activity.finish()
    }

    @Test
    fun chapterPickedInTheSheetIsReadFromItsStart() {
        val engine = HttpTTS(1L, "本机", "${tts.baseUrl()}/tts?text={{encodeURIComponent(speakText)}}")
        appDb.httpTTSDao.insert(engine)
        AppConfig.ttsEngine = engine.id.toString()
        val activity = startFromMenu()
        compose.onNodeWithText("章节").performClick()
        // the sheet reads the chapters off the main thread
        compose.waitUntil(30_000) { compose.onAllNodesWithText("第2章").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("第2章").performClick()
        service!!.withIntent(deliver()).startCommand(0, 2)
        idleUntil(400) { tts.requests().containsAll(listOf("第2章", "下一章的一段。")) }
        assertEquals(1, ReadBook.durChapterIndex)
        compose.waitUntil(30_000) {
            compose.onAllNodesWithText("下一章的一段。", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        activity.finish()
    }

    @Test
    fun anEngineThatIsGoneGivesTheSilentSound() {
        AppConfig.ttsEngine = "404"
        val activity = startFromMenu()
        val player = service!!.get().exoPlayer
        idleUntil { player.mediaItemCount == 4 }
        val silent = app.resources.openRawResource(R.raw.silent_sound).use { it.readBytes() }
        val file = service!!.get().getSpeakFileAsMd5("http:404||${AppConfig.ttsSpeechRate}|第1章")
        assertArrayEquals(silent, file.readBytes())
        assertTrue(tts.requests().isEmpty())
        activity.finish()
    }

    @Test
    fun chooserAddsChoosesEditsAndDeletesEngines() {
        AppConfig.ttsEngine = null
        val activity = startFromMenu()
        compose.onNodeWithText("朗读引擎").performClick()
        compose.onNodeWithText("✓ 系统朗读").assertExists()
        compose.onNodeWithText("添加").performClick()
        compose.onNode(hasSetTextAction() and hasText("名称")).performTextInput("本机")
        compose.onNode(hasSetTextAction() and hasText("地址")).performTextInput("${tts.baseUrl()}/tts?text={{speakText}}")
        compose.onNodeWithText("OK").performClick()
        val added = appDb.httpTTSDao.all.single()
        assertEquals("本机", added.name)
        compose.onNodeWithText("本机").performClick()
        assertEquals(added.id.toString(), AppConfig.ttsEngine)
        compose.onNodeWithText("编辑").performClick()
        compose.onNode(hasSetTextAction() and hasText("本机")).performTextReplacement("本机二")
        compose.onNodeWithText("OK").performClick()
        assertEquals(listOf(added.id to "本机二"), appDb.httpTTSDao.all.map { it.id to it.name })
        compose.onNodeWithText("删除").performClick()
        compose.onAllNodesWithText("删除").onLast().performClick()
        assertTrue(appDb.httpTTSDao.all.isEmpty())
        assertEquals(null, AppConfig.ttsEngine)
        activity.finish()
    }

    @After
    fun clear() {
        service?.destroy()
        tts.stop()
        AppConfig.ttsEngine = null
        appDb.clearAllTables()
        ReadBook.book = null
        ReadBook.curTextChapter = null
    }
}
