package io.legado.app.service

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import ai.AiServer
import io.legado.app.R
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.ui.main.ai.AiModelConfig
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.HttpTTS
import io.legado.app.data.entities.ReadAloudBgmTrack
import io.legado.app.help.ai.AiReadAloudBgmService
import io.legado.app.help.book.BookHelp
import io.legado.app.help.config.AppConfig
import io.legado.app.idleUntil
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.ReadBookActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import tts.TtsServer
import java.io.File
import java.time.Duration

/** Read-aloud's AI background music, the loudness of its voices, its download errors and its floating window. */
@RunWith(RobolectricTestRunner::class)
class ReadAloudMusicAndWindowTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val tts = TtsServer(0).start()
    private val book = Book(bookUrl = "local://配乐.txt", origin = "local", name = "配乐", author = "某人")
    private val chapter = BookChapter("c0", "第1章", bookUrl = book.bookUrl, index = 0)
    private var service: ServiceController<HttpReadAloudService>? = null
    private var reader: ActivityController<ReadBookActivity>? = null

    @Before
    fun setUp() {
        appDb.clearAllTables()
        ReadBook.book = null
        ReadBook.curTextChapter = null
        appDb.bookDao.insert(book)
        appDb.bookChapterDao.insert(chapter)
        BookHelp.saveText(book, chapter, "第一段，天亮了。\n第二段，下雨了。\n第三段，鸟叫了。")
        setEngine("${tts.baseUrl()}/tts?text={{encodeURIComponent(speakText)}}")
    }

    private fun setEngine(url: String) {
        appDb.httpTTSDao.insert(HttpTTS(1L, "本机", url))
        AppConfig.ttsEngine = "1"
        // a voice picked by an earlier test would give another speaker key
        AppConfig.ttsVoice = ""
        HttpReadAloudService.speakerLoudness.clear()
    }

    /** Opens the book and taps 朗读 in the reader's menu; the service gets the command sent. */
    private fun startFromMenu() {
        val intent = Intent(app, ReadBookActivity::class.java).putExtra("bookUrl", book.bookUrl)
        reader = Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup()
        idleUntil { ReadBook.curTextChapter != null }
        reader!!.get().showActionMenu()
        reader!!.get().binding.readMenu.findViewById<TextView>(R.id.tv_read_aloud)!!.performClick()
        service = Robolectric.buildService(HttpReadAloudService::class.java, shadowOf(app).nextStartedService).create()
        service!!.startCommand(0, 1)
    }

    /** Lets time pass (the players play) until [check] holds, 30 s at least. */
    private fun await(check: () -> Boolean) {
        repeat(3000) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue(check())
    }

    private fun track(name: String, tags: String): ReadAloudBgmTrack {
        val file = File(app.filesDir, "readAloudAudio/bgm/$name").apply { parentFile!!.mkdirs() }
        app.resources.openRawResource(R.raw.silent_sound).use { input -> file.outputStream().use { input.copyTo(it) } }
        val track = ReadAloudBgmTrack(assetType = "bgm", filePath = file.path, tags = tags, volume = 0.5f)
        return track.copy(id = appDb.readAloudBgmDao.insertTrack(track))
    }

    @Test
    fun theStandInAssignsMusicToTheCuesAndItPlaysUnderThem() {
        val ai = AiServer(0)
        try {
            val model = AiModelConfig(providerName = "本机", baseUrl = ai.baseUrl(), model = AiServer.MODELS[0])
            AppConfig.aiModelConfigs = listOf(model)
            AppConfig.aiCurrentModelId = model.id
            AppConfig.aiReadAloudBgmEnabled = true
            val rain = track("雨声.wav", "下雨,雷")
            track("鸟鸣.wav", "鸟叫")
            BookHelp.saveText(book, chapter, "第一段，天亮了。\n第二段，下雨了。\n第三段，雨没有停。")
            startFromMenu()
            await { AiReadAloudBgmService.assignments.value != null }
            val assigned = AiReadAloudBgmService.assignments.value!!
            assertEquals(listOf(AiReadAloudBgmService.Assignment(2, rain.id)), assigned.assignments)
            assertTrue(synchronized(ai.requests) { ai.requests.any { it.contains("assignBgm") && it.contains("[C2] 第二段，下雨了。") } })
            // no music under the title and the first paragraph; the rain from the second paragraph on
            assertNull(assigned.trackAt(1))
            assertEquals(rain.id, assigned.trackAt(3)!!.id)
            val player = service!!.get()
            await { player.bgmPlayer?.currentMediaItem?.mediaId == rain.id.toString() }
            assertTrue(BaseReadAloudService.state.value.cueIndex >= 2)
            assertTrue(player.bgmPlayer!!.playWhenReady)
            assertEquals(0.5f, player.bgmPlayer!!.volume)
        } finally {
            ai.close()
        }
    }

    @Test
    fun theDownloadLoopLearnsTheSpeakersLoudnessAndEvensItsVolume() {
        startFromMenu()
        await { HttpReadAloudService.speakerLoudness["http:1|"] != null }
        val db = HttpReadAloudService.speakerLoudness["http:1|"]!!
        assertTrue("$db", db in -40f..-5f)
        // the engine's speech is louder than the target: the next cues play softer
        val player = service!!.get().exoPlayer
        await { BaseReadAloudService.state.value.cueIndex >= 2 && player.volume < 1f }
    }

    @Test
    fun anEngineErrorIsLoggedAsADownloadError() {
        setEngine("${tts.baseUrl()}/tts?say={{speakText}}")
        startFromMenu()
        await { AppLog.logs.any { it.second.startsWith("朗读下载出错") && it.second.contains("400") } }
    }

    @Test
    fun theFloatingWindowOutsideTheReaderOpensThePanel() {
        AppConfig.readAloudFloatingBall = true
        ShadowSettings.setCanDrawOverlays(true)
        startFromMenu()
        await { BaseReadAloudService.state.value.running }
        val activity = reader!!.get()
        activity.binding.readAloudPlayerPanel.closeByUser()
        reader!!.pause().stop()
        service!!.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        val window = service!!.get().floatingView!!
        window.performClick()
        assertNull(service!!.get().floatingView)
        val open = shadowOf(app).nextStartedActivity
        assertEquals(ReadBookActivity::class.java.name, open.component!!.className)
        reader!!.newIntent(open).restart().resume()
        assertTrue(activity.binding.readAloudPlayerPanel.isShown)
        assertTrue(BaseReadAloudService.state.value.running)
    }

    @After
    fun tearDown() {
        service?.destroy()
        // a reader left open would take the next test's read-aloud
        reader?.let { runCatching { it.pause() }; runCatching { it.stop() }; it.destroy() }
        tts.stop()
        AppConfig.ttsEngine = null
        AppConfig.aiReadAloudBgmEnabled = false
        AppConfig.readAloudFloatingBall = false
        AppConfig.aiModelConfigs = emptyList()
        HttpReadAloudService.speakerLoudness.clear()
        appDb.clearAllTables()
        ReadBook.book = null
        ReadBook.curTextChapter = null
    }
}
