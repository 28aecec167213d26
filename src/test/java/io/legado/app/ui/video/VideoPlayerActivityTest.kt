/*
 * Imports the stub site's video sources and checks VideoPlayerActivity in four ways. It opens a
 * book from discovery, lists episodes by season, works the fullscreen controls, opens from book
 * info, and edits, changes and logs into the source. Episode N of book 0 is served at
 * $media/N.wav, so playingUrl tells which episode plays. Each test that opens the player waits for
 * eight episodes first, since the list fills asynchronously.
 */
package io.legado.app.ui.video

import io.legado.app.screenshot
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.gsyVideo.ChoiceSpeedDialog
import io.legado.app.importSiteSources
import io.legado.app.passStartChecks
import io.legado.app.startFirstDiscoverBook
import io.legado.app.ui.book.info.BookInfoActivity
import io.legado.app.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.booksite.BookSite

/** A video book of the stand-in site in the player: episodes, playing one, the fullscreen controls. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoPlayerActivityTest {

    private val site = BookSite().start()
    /**
     * Episode files are numbered from 1, while list positions and durIndex start at 0.
     */
    private val media get() = "${site.baseUrl}/v/media/0"

    @Before
    fun prepare() {
        passStartChecks()
        importSiteSources(site, true, path = "/v/sources.json")
    }

    @After
    fun stop() = site.stop()

    private fun VideoPlayerActivity.player() = binding.playerView

    /**
     * Clicks a control inside the player view by id; the !! fails at once if the layout lacks it.
     */
    private fun VideoPlayerActivity.tap(id: Int) = player().findViewById<View>(id)!!.performClick()

    /** From the launcher: the modern discovery page of the video source, its first book tapped. */
    private fun openFromExplore(): VideoPlayerActivity {
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, startFirstDiscoverBook(6)).setup().visible().get()
        // Eight episodes in two seasons; the first season's four are listed first.
        waitFor { player.episodes.size == 8 }
        return player
    }

    @Test
    fun videoBookFromExploreOpensThePlayerAndAPickedEpisodePlaysItsMedia() {
        val player = openFromExplore()
        assertEquals("青影集", player.binding.tvName.text.toString())
        assertEquals("来源：站点丙", player.binding.tvVideoOrigin.text.toString())
        // two seasons, the first one's four episodes listed
        assertEquals(2, player.binding.volumes.adapter!!.itemCount)
        assertEquals(4, player.binding.chapters.adapter!!.itemCount)
        waitFor { player.binding.chapters.findViewHolderForAdapterPosition(2) != null }
        player.screenshot("video_player.png")
        // Position 2 is the third episode, so the URL ends in 3.wav and durIndex is 2.
        player.binding.chapters.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor { player.player().playingUrl == "$media/3.wav" }
        assertEquals(2, player.durIndex)
        // the discovery page's preload read the book's info; the player used it
        assertEquals(1, site.requests.count { it == "/v/book/0" })
        // the second season's episodes
        player.binding.volumes.layoutManager!!.findViewByPosition(1)!!.performClick()
        // After the second season is tapped the list is rebuilt, and its first row is episode 5.
        assertEquals("第5集", (player.binding.chapters.adapter as androidx.recyclerview.widget.RecyclerView.Adapter<*>).let {
            waitFor { player.binding.chapters.findViewHolderForAdapterPosition(0) != null }
            player.binding.chapters.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvChapterName)!!.text.toString()
        })
    }

    @Test
    fun fullscreenControlsPauseSeekSpeedNextEpisodesLockAndDanmaku() {
        // Opens directly from bookUrl and origin extras, without discovery.
        val player = Robolectric.buildActivity(
            VideoPlayerActivity::class.java,
            Intent().putExtra("bookUrl", "${site.baseUrl}/v/book/0").putExtra("origin", "${site.baseUrl}/v")
        ).setup().visible().get()
        waitFor { player.episodes.size == 8 }
        player.player().findViewById<View>(R.id.fullscreen)!!.performClick()
        assertTrue(player.player().isFullscreen)
        assertFalse(player.binding.titleBar.isShown)

        player.tap(R.id.playback_speed)
        val speeds = ShadowDialog.getLatestDialog() as ChoiceSpeedDialog
        val list = speeds.findViewById<ListView>(R.id.switch_dialog_list)!!
        // Item 4 of the speed list is the one the next assertions expect to be 1.5.
        list.performItemClick(list.adapter.getView(4, null, list), 4, 4)
        assertEquals(1.5f, player.player().speed)
        assertEquals("1.5X", player.player().findViewById<TextView>(R.id.playback_speed)!!.text.toString())

        player.tap(R.id.next)
        // Next moves on from the first episode to 2.wav.
        waitFor { player.player().playingUrl == "$media/2.wav" }
        // pause, seek to the middle by a tap on the bar, play on
        waitFor { player.player().duration > 0 }
        player.tap(R.id.start)
        assertFalse(player.player().isInPlayingState)
        val bar = player.player().findViewById<SeekBar>(R.id.progress)!!
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A down and an up at half the bar's width seek to about the middle. The 3000 to 7000
            // ms range leaves slack for rounding and playback.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, bar.width / 2f, bar.height / 2f, 0))
        }
        waitFor { player.player().currentPositionWhenPlaying in 3000..7000 }
        player.tap(R.id.start)
        assertTrue(player.player().isInPlayingState)

        player.tap(R.id.episode_list)
        val episodes = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 7 is the last of eight, 8.wav. Next then toasts instead of moving.
        episodes.listView.performItemClick(null, 7, 7)
        waitFor { player.player().playingUrl == "$media/8.wav" }
        player.tap(R.id.next)
        assertEquals("已是最后一集", ShadowToast.getTextOfLatestToast())

        player.tap(R.id.toggle_danmaku)
        assertEquals(View.GONE, player.player().findViewById<View>(R.id.danmaku_view)!!.visibility)
        assertEquals("弹幕关", player.player().findViewById<TextView>(R.id.toggle_danmaku)!!.text.toString())

        // Locking hides the bottom bar; a second tap shows it again.
        player.tap(R.id.lock_screen)
        assertFalse(player.player().findViewById<View>(R.id.layout_bottom)!!.isShown)
        player.tap(R.id.lock_screen)
        assertTrue(player.player().findViewById<View>(R.id.layout_bottom)!!.isShown)

        // Back first leaves fullscreen and restores the title bar.
        player.onBackPressedDispatcher.onBackPressed()
        assertFalse(player.player().isFullscreen)
        assertTrue(player.binding.titleBar.isShown)
    }

    @Test
    fun bookInfoOfAVideoBookReadsInThePlayer() {
        val bookUrl = "${site.baseUrl}/v/book/1"
        // The book is stored with its origin, so BookInfoActivity loads its toc from the site: 10
        // chapters.
        appDb.bookDao.insert(Book(bookUrl = bookUrl, origin = "${site.baseUrl}/v", name = "赤影集"))
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, Intent().putExtra("bookUrl", bookUrl)).setup().get()
        waitFor { info.binding.tvToc.text.toString() == "目录：共 10 章" }
        info.binding.tvRead.performClick()
        waitFor { shadowOf(info).peekNextStartedActivity() != null }
        // Reading a video book starts VideoPlayerActivity, not the text reader.
        assertEquals(VideoPlayerActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
    }

    @Test
    fun theSourceIsEditedChangedAndLoggedInTo() {
        val origin = "${site.baseUrl}/v"
        // Adds a second source: a copy of the imported one under the key $origin#2, with a new
        // name and a JS login URL whose result is 已登录. It is the target of the source change
        // below.
        appDb.bookSourceDao.insert(
            appDb.bookSourceDao.getBookSource(origin)!!.copy(bookSourceUrl = "$origin#2", bookSourceName = "站点丁", loginUrl = "@js:'已登录'")
        )
        val player = Robolectric.buildActivity(
            VideoPlayerActivity::class.java, Intent().putExtra("bookUrl", "$origin/book/0").putExtra("origin", origin)
        ).setup().visible().get()
        waitFor { player.episodes.size == 8 }
        // The login row is hidden for the imported source.
        assertFalse(player.binding.llLoginSource.isVisible)

        player.binding.btnEditSource.performClick()
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        // The edit dialog holds a single EditText with the source as JSON. The name is replaced in
        // that text and saved.
        val json = edit.window!!.decorView.touchables.filterIsInstance<EditText>().single()
        json.setText(json.text.toString().replace("站点丙", "站点戊"))
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { player.binding.tvVideoOrigin.text.toString() == "来源：站点戊" }
        assertEquals("站点戊", appDb.bookSourceDao.getBookSource(origin)!!.bookSourceName)

        player.binding.btnChangeSource.performClick()
        // Waits until a new dialog replaces the edit one, then picks its first item.
        waitFor { ShadowDialog.getLatestDialog() !== edit }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitFor { player.binding.tvVideoOrigin.text.toString() == "来源：站点丁" }

        // The new source has a loginUrl, so the login row shows. Pressing it runs the JS and
        // toasts its result.
        assertTrue(player.binding.llLoginSource.isVisible)
        player.binding.btnLoginSource.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已登录" }
    }

}
