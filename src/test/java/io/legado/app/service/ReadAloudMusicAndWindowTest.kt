/*
 * Tests read-aloud through HttpReadAloudService, using the book, the TTS server and the service
 * controller held by ReadAloudBook. It covers AI-picked background music, loudness learned per
 * speaker from the downloads, logging of engine errors, and the floating window shown once the
 * reader is left. setUp shelves a three-paragraph chapter and points engine 1 at the TTS server.
 * Each test then starts reading from the reader's menu. await lets Robolectric time pass until a
 * condition holds and fails if it still does not. tearDown destroys the service and the reader and
 * resets the config flags.
 */
package io.legado.app.service

import ai.AiServer
import io.legado.app.R
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.ReadAloudBgmTrack
import io.legado.app.help.ai.AiReadAloudBgmService
import io.legado.app.help.book.BookHelp
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.main.ai.useStandInModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings
import java.io.File

/** Read-aloud's AI background music, the loudness of its voices, its download errors and its floating window. */
@RunWith(RobolectricTestRunner::class)
class ReadAloudMusicAndWindowTest {

    private val readAloud = ReadAloudBook("配乐")
    private val app = readAloud.app
    /**
     * Set by startFromMenu so that tearDown can close the reader.
     */
    private var reader: ActivityController<ReadBookActivity>? = null

    @Before
    fun setUp() {
        readAloud.putBook("第一段，天亮了。\n第二段，下雨了。\n第三段，鸟叫了。")
        setEngine(readAloud.engineUrl())
    }

    private fun setEngine(url: String) {
        readAloud.useEngine(url)
        // a voice picked by an earlier test would give another speaker key
        AppConfig.ttsVoice = ""
        // Cleared too, so each test starts with no learned loudness.
        HttpReadAloudService.speakerLoudness.clear()
    }

    private fun startFromMenu() {
        reader = readAloud.startFromMenu()
    }

    private fun await(check: () -> Boolean) {
        playUntil(check)
        assertTrue(check())
    }

    private fun track(name: String, tags: String): ReadAloudBgmTrack {
        // Tracks live under readAloudAudio/bgm in the app's files folder.
        val file = File(app.filesDir, "readAloudAudio/bgm/$name").apply { parentFile!!.mkdirs() }
        // Every track's audio is the app's silent_sound resource, and only the name and the tags
        // differ.
        app.resources.openRawResource(R.raw.silent_sound).use { input -> file.outputStream().use { input.copyTo(it) } }
        val track = ReadAloudBgmTrack(assetType = "bgm", filePath = file.path, tags = tags, volume = 0.5f)
        // The returned copy carries the id the database assigned on insert.
        return track.copy(id = appDb.readAloudBgmDao.insertTrack(track))
    }

    @Test
    fun theStandInAssignsMusicToTheCuesAndItPlaysUnderThem() {
        val ai = AiServer(0)
        try {
            useStandInModel(ai)
            AppConfig.aiReadAloudBgmEnabled = true
            val rain = track("雨声.wav", "下雨,雷")
            track("鸟鸣.wav", "鸟叫")
            // The saved chapter text mentions rain from the second paragraph on and no longer
            // contains 鸟叫.
            BookHelp.saveText(readAloud.book, readAloud.chapters[0], "第一段，天亮了。\n第二段，下雨了。\n第三段，雨没有停。")
            startFromMenu()
            await { AiReadAloudBgmService.assignments.value != null }
            val assigned = AiReadAloudBgmService.assignments.value!!
            // The only assignment puts the rain track at cue 2, the second paragraph, and the 鸟鸣
            // track gets none.
            assertEquals(listOf(AiReadAloudBgmService.Assignment(2, rain.id)), assigned.assignments)
            // The request sent to the model marks each paragraph with its cue, [C2] for the
            // second, and ai.requests is read under its own lock.
            assertTrue(synchronized(ai.requests) { ai.requests.any { it.contains("assignBgm") && it.contains("[C2] 第二段，下雨了。") } })
            // no music under the title and the first paragraph; the rain from the second paragraph on
            assertNull(assigned.trackAt(1))
            // trackAt(3) returns the rain track even though only cue 2 was assigned, so an
            // assignment carries over to later cues.
            assertEquals(rain.id, assigned.trackAt(3)!!.id)
            val player = readAloud.service!!.get()
            // The playing item's media id is the track's database id as text.
            await { player.bgmPlayer?.currentMediaItem?.mediaId == rain.id.toString() }
            assertTrue(BaseReadAloudService.state.value.cueIndex >= 2)
            assertTrue(player.bgmPlayer!!.playWhenReady)
            // The track's stored volume of 0.5 is handed to the music player.
            assertEquals(0.5f, player.bgmPlayer!!.volume)
        } finally {
            ai.close()
        }
    }

    @Test
    fun theDownloadLoopLearnsTheSpeakersLoudnessAndEvensItsVolume() {
        startFromMenu()
        // The key belongs to engine 1 and the voice that setEngine reset.
        await { HttpReadAloudService.speakerLoudness["http:1|"] != null }
        val db = HttpReadAloudService.speakerLoudness["http:1|"]!!
        // The learned loudness, in dB, must lie between -40 and -5.
        assertTrue("$db", db in -40f..-5f)
        // the engine's speech is louder than the target: the next cues play softer
        val player = readAloud.service!!.get().exoPlayer
        await { BaseReadAloudService.state.value.cueIndex >= 2 && player.volume < 1f }
    }

    @Test
    fun anEngineErrorIsLoggedAsADownloadError() {
        // A say parameter in place of text makes the TTS server answer with status 400.
        setEngine("${readAloud.tts.baseUrl()}/tts?say={{speakText}}")
        startFromMenu()
        // AppLog.logs holds pairs whose second part is the message.
        await { AppLog.logs.any { it.second.startsWith("朗读下载出错") && it.second.contains("400") } }
    }

    @Test
    fun theFloatingWindowOutsideTheReaderOpensThePanel() {
        AppConfig.readAloudFloatingBall = true
        // Overlay permission is granted so that the floating window can be shown.
        ShadowSettings.setCanDrawOverlays(true)
        startFromMenu()
        await { BaseReadAloudService.state.value.running }
        val activity = reader!!.get()
        // The panel is closed as if by the user before the reader leaves the foreground.
        activity.binding.readAloudPlayerPanel.closeByUser()
        reader!!.pause().stop()
        // The service sees the commands sent while the reader stopped only when deliver passes
        // them on, here with start id 2.
        readAloud.deliver(2)
        val window = readAloud.service!!.get().floatingView!!
        window.performClick()
        // A tap removes the window and starts ReadBookActivity.
        assertNull(readAloud.service!!.get().floatingView)
        val open = shadowOf(app).nextStartedActivity
        assertEquals(ReadBookActivity::class.java.name, open.component!!.className)
        // Bringing the reader back with that intent reopens the panel while reading goes on.
        reader!!.newIntent(open).restart().resume()
        assertTrue(activity.binding.readAloudPlayerPanel.isShown)
        assertTrue(BaseReadAloudService.state.value.running)
    }

    @After
    fun tearDown() {
        readAloud.service?.destroy()
        readAloud.service = null
        // a reader left open would take the next test's read-aloud
        reader?.let { runCatching { it.pause() }; runCatching { it.stop() }; it.destroy() }
        readAloud.clear()
        // The music and floating-window flags and the model configs are reset, since AppConfig
        // keeps them beyond this test.
        AppConfig.aiReadAloudBgmEnabled = false
        AppConfig.readAloudFloatingBall = false
        AppConfig.aiModelConfigs = emptyList()
        HttpReadAloudService.speakerLoudness.clear()
    }
}
