/*
 * Robolectric tests of HTTP-engine read-aloud started from the reader's menu. Each test picks an
 * engine and starts reading through ReadAloudBook. It then drives the Compose panel and waits on
 * the TTS server's requests, the ExoPlayer queue or BaseReadAloudService.state. Robolectric only
 * records services that the app starts, so every command the panel sends is handed over explicitly
 * with deliver and the next start id. The book has two chapters, the first with three paragraphs,
 * and clear stops the service and server after each test.
 */
package io.legado.app.service

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performClick
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.help.config.AppConfig
import io.legado.app.idleUntil
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.ReadBookActivity
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest

/** Read-aloud from the reader's menu through an HTTP TTS engine (the TTS stand-in). */
@RunWith(RobolectricTestRunner::class)
class ReadAloudTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val readAloud = ReadAloudBook("朗读")
    private val tts = readAloud.tts

    @Before
    fun putBook() {
        // Chapter 1 gets three paragraph lines and chapter 2 one line; they are titled 第1章 and
        // 第2章.
        readAloud.putBook("第一段，天亮了。\n第二段，鸟叫了。\n第三段，人醒了。", "下一章的一段。")
    }

    private fun startFromMenu(): ReadBookActivity = readAloud.startFromMenu().get()

    @Test
    fun readsEachParagraphThroughTheEngineInOrderAndMovesTheCue() {
        readAloud.useEngine(readAloud.engineUrl("&speed={{speakSpeed}}"))
        val activity = startFromMenu()
        // The chapter title is spoken first as its own item, then each paragraph, which makes four
        // requests.
        val expected = listOf("第1章", "第一段，天亮了。", "第二段，鸟叫了。", "第三段，人醒了。")
        idleUntil(400) { tts.requests().size >= expected.size }
        assertEquals(expected, tts.requests())
        // maxInFlight of 1 means the engine was called one request at a time, never in parallel.
        assertEquals(1, tts.maxInFlight())
        val player = readAloud.service!!.get().exoPlayer
        // One queued media item per spoken text.
        idleUntil { player.mediaItemCount == expected.size }
        assertTrue(activity.binding.readAloudPlayerPanel.isShown)
        // Searched in the unmerged tree, so a paragraph inside a merged node still matches.
        idleUntil { compose.onAllNodesWithText("第二段，鸟叫了。", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("第二段，鸟叫了。", useUnmergedTree = true).assertExists()
        // the player moves on through the paragraphs: the cue follows
        playUntil { BaseReadAloudService.state.value.cueIndex >= 2 }
        assertTrue(BaseReadAloudService.state.value.cueIndex >= 2)
        activity.finish()
    }

    @Test
    fun panelSeeksPausesSetsTheTimerAndStops() {
        // URL plus a JSON option: the text goes in a POST body instead of the query.
        readAloud.useEngine("${tts.baseUrl()}/tts,{\"method\":\"POST\",\"body\":\"text={{encodeURIComponent(speakText)}}\"}")
        val activity = startFromMenu()
        idleUntil(400) { tts.requests().size >= 4 }
        // Tapping a paragraph sends a seek command, and deliver(2) hands it over. The cue then
        // becomes 3, because items are title 0 and paragraphs 1 to 3.
        compose.onNodeWithText("第三段，人醒了。").performClick()
        readAloud.deliver(2)
        idleUntil { BaseReadAloudService.state.value.cueIndex == 3 }
        compose.onNodeWithText("暂停").performClick()
        // Each panel action is one new command delivered with the next start id: 3 for pause, 4
        // for the timer, 5 for stop.
        readAloud.deliver(3)
        idleUntil { BaseReadAloudService.state.value.paused }
        assertTrue(BaseReadAloudService.state.value.paused)
        assertFalse(readAloud.service!!.get().exoPlayer.playWhenReady)
        compose.onNodeWithText("定时").performClick()
        readAloud.deliver(4)
        // One tap on 定时 sets 15 minutes.
        compose.onNodeWithText("定时 15 分钟").assertExists()
        compose.onNodeWithText("停止").performClick()
        readAloud.deliver(5)
        // Stop makes the service stop itself, and the panel hides.
        assertTrue(shadowOf(readAloud.service!!.get()).isStoppedBySelf)
        assertFalse(activity.binding.readAloudPlayerPanel.isShown)
        activity.finish()
    }

    @Test
    fun chapterPickedInTheSheetIsReadFromItsStart() {
        readAloud.useEngine(readAloud.engineUrl())
        val activity = startFromMenu()
        compose.onNodeWithText("章节").performClick()
        // the sheet reads the chapters off the main thread
        compose.waitUntil(30_000) { compose.onAllNodesWithText("第2章").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("第2章").performClick()
        // The pick goes over as command 2, and reading restarts at chapter 2's title, so the
        // zero-based durChapterIndex becomes 1.
        readAloud.deliver(2)
        idleUntil(400) { tts.requests().containsAll(listOf("第2章", "下一章的一段。")) }
        assertEquals(1, ReadBook.durChapterIndex)
        compose.waitUntil(30_000) {
            compose.onAllNodesWithText("下一章的一段。", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        activity.finish()
    }

    @Test
    fun aCueThatCannotBePlayedIsPassedAndTheNextChapterIsRead() {
        readAloud.useEngine(readAloud.engineUrl())
        // the chapter's last cue is cached as a file that no player reads
        val name = "http:1||${AppConfig.speechRate}|第三段，人醒了。"
        val md5 = MessageDigest.getInstance("MD5").digest(name.toByteArray()).joinToString("") { "%02x".format(it) }
        // Plain text in place of audio makes the chapter's last cue unplayable.
        val broken = File(readAloud.app.cacheDir, "httpTTS").apply { mkdirs() }.resolve(md5).apply { writeText("not audio") }
        val activity = startFromMenu()
        // The failed cue is passed over and reading carries on into chapter index 1.
        playUntil { ReadBook.durChapterIndex == 1 }
        assertEquals(1, ReadBook.durChapterIndex)
        activity.finish()
        // the reader's writes of that place land before the next test shelves the book again, and
        // the cache, which the next test reads, loses the file that no player reads
        idleUntil { ReadBook.coroutineContext.job.children.none() }
        broken.delete()
    }

    @Test
    fun anEngineThatIsGoneGivesTheSilentSound() {
        // No engine has id 404, so no request goes out and every item becomes the bundled silent
        // sound.
        AppConfig.ttsEngine = "404"
        val activity = startFromMenu()
        val player = readAloud.service!!.get().exoPlayer
        // Four items still queue: the title and three paragraphs.
        idleUntil { player.mediaItemCount == 4 }
        val silent = readAloud.app.resources.openRawResource(R.raw.silent_sound).use { it.readBytes() }
        val file = readAloud.service!!.get().getSpeakFileAsMd5("http:404||${AppConfig.ttsSpeechRate}|第1章")
        // The title's cache file holds exactly the silent_sound bytes.
        assertArrayEquals(silent, file.readBytes())
        assertTrue(tts.requests().isEmpty())
        activity.finish()
    }

    @Test
    fun chooserAddsChoosesEditsAndDeletesEngines() {
        // With no engine chosen, the chooser marks system TTS as selected.
        AppConfig.ttsEngine = null
        val activity = startFromMenu()
        compose.onNodeWithText("朗读引擎").performClick()
        compose.onNodeWithText("✓ 系统朗读").assertExists()
        compose.onNodeWithText("添加").performClick()
        compose.onNode(hasSetTextAction() and hasText("名称")).performTextInput("本机")
        compose.onNode(hasSetTextAction() and hasText("地址")).performTextInput("${tts.baseUrl()}/tts?text={{speakText}}")
        compose.onNodeWithText("OK").performClick()
        // OK stores the engine, and single() checks it is the only row.
        val added = appDb.httpTTSDao.all.single()
        assertEquals("本机", added.name)
        // Tapping the entry selects it, storing its id as a string in AppConfig.ttsEngine.
        compose.onNodeWithText("本机").performClick()
        assertEquals(added.id.toString(), AppConfig.ttsEngine)
        compose.onNodeWithText("编辑").performClick()
        // The name field now shows 本机, so it is found by that text and replaced.
        compose.onNode(hasSetTextAction() and hasText("本机")).performTextReplacement("本机二")
        compose.onNodeWithText("OK").performClick()
        // Editing keeps the id and changes only the name.
        assertEquals(listOf(added.id to "本机二"), appDb.httpTTSDao.all.map { it.id to it.name })
        compose.onNodeWithText("删除").performClick()
        // The second 删除 is the confirm button, so the last match is tapped.
        compose.onAllNodesWithText("删除").onLast().performClick()
        assertTrue(appDb.httpTTSDao.all.isEmpty())
        // Deleting the chosen engine also clears the selection.
        assertEquals(null, AppConfig.ttsEngine)
        activity.finish()
    }

    @After
    fun clear() = readAloud.clear()
}
