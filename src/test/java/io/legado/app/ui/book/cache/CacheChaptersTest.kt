/*
 * Opens CacheManageActivity over a single book and works its chapter dialog. The dialog is an
 * AlertDialog list whose item clicks toggle chapters and whose buttons act on the checked ones.
 * The text book test deletes two of three cached chapters. The audio book test fetches the missing
 * media with the neutral button, then deletes one episode. Progress is read from the first row's
 * count text, polled with waitFor, and the BookSite stub serves the audio files.
 */
package io.legado.app.ui.book.cache

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import io.legado.app.constant.BookType
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.CacheManifestHelper
import io.legado.app.help.exoplayer.ExoPlayerHelper
import io.legado.app.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.booksite.BookSite

/** The cache manager's chapter browser: delete the checked chapters' caches; an audio book fetches its missing media. */
@RunWith(RobolectricTestRunner::class)
class CacheChaptersTest {

    /**
     * Started for each test instance; stop() shuts it and empties the database.
     */
    private val site = BookSite().start()

    @After
    fun stop() {
        site.stop()
        appDb.clearAllTables()
    }

    /** Opens the row's chapter list, checks [which] and presses [button]. */
    private fun CacheManageActivity.chapters(button: Int, vararg which: Int): List<String> {
        // Reset so getLatestDialog cannot return a dialog from an earlier call.
        ShadowDialog.reset()
        row()!!.btnChapters.performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Labels are read before the clicks below change their checks.
        val items = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        // Each click toggles the chapter at that 0-based list position.
        which.forEach { dialog.listView.performItemClick(dialog.listView, it, it.toLong()) }
        dialog.getButton(button).performClick()
        return items
    }

    @Test
    fun deleteCheckedChapterCaches() {
        appDb.clearAllTables()
        val book = Book(bookUrl = "https://example.com/b/9", origin = "local", originName = "某站", name = "删章之书", author = "某人")
        val chapters = (0..2).map { BookChapter(url = "c$it", title = "第${it + 1}章", bookUrl = book.bookUrl, index = it) }
        appDb.bookDao.insert(book)
        appDb.bookChapterDao.insert(*chapters.toTypedArray())
        // Removes leftover cache, so the count starts from the three texts saved next.
        BookHelp.getCacheDir(book).deleteRecursively()
        chapters.forEach { BookHelp.saveText(book, it, it.title) }
        val activity = Robolectric.buildActivity(CacheManageActivity::class.java, Intent()).setup().visible().get()
        waitFor { activity.counts() == "本地 3 章 · 云端 0 章" }

        val items = activity.chapters(DialogInterface.BUTTON_POSITIVE, 0, 2)
        assertEquals(listOf("✓ 第1章", "✓ 第2章", "✓ 第3章"), items)
        // Checking positions 0 and 2 and pressing positive deletes them: 3 - 2 leaves 1. The
        // content reads and the manifest count agree.
        waitFor { activity.counts() == "本地 1 章 · 云端 0 章" }
        assertEquals(null, BookHelp.getContent(book, chapters[0]))
        assertEquals("第2章", BookHelp.getContent(book, chapters[1]))
        assertEquals(1, CacheManifestHelper.read(book)!!.cachedChapterCount)
    }

    @Test
    fun audioBookFetchesItsMissingMediaAndDeletesTheChecked() {
        appDb.clearAllTables()
        val book = Book(bookUrl = "${site.baseUrl}/audio/1", origin = "local", originName = "某站", name = "有声书", author = "某人", type = BookType.audio)
        val chapters = (1..3).map {
            BookChapter(url = "c$it", title = "第${it}集", bookUrl = book.bookUrl, index = it - 1, resourceUrl = "${site.baseUrl}/v/media/7/$it.wav")
        }
        appDb.bookDao.insert(book)
        appDb.bookChapterDao.insert(*chapters.toTypedArray())
        // Removes media from earlier runs, then caches only episode 1, so one of the three is
        // local.
        chapters.forEach { ExoPlayerHelper.removeMediaCache(it.resourceUrl) }
        ExoPlayerHelper.cacheMedia(ExoPlayerHelper.MediaRequest(chapters[0].resourceUrl!!))
        CacheManifestHelper.write(book, chapters)
        val activity = Robolectric.buildActivity(CacheManageActivity::class.java, Intent()).setup().visible().get()
        // After the audio button the first row reports 1 local chapter, the episode cached above.
        activity.binding.btnAudio.performClick()
        waitFor { activity.counts() == "本地 1 章 · 云端 0 章" }

        // The neutral button with nothing checked fetches the two missing episodes: 1 + 2 gives 3.
        activity.chapters(DialogInterface.BUTTON_NEUTRAL)
        waitFor { activity.counts() == "本地 3 章 · 云端 0 章" }
        assertTrue(chapters.all { ExoPlayerHelper.isMediaCached(it.resourceUrl) })

        // Checking position 1 deletes only the second episode's media: 3 - 1 gives 2.
        activity.chapters(DialogInterface.BUTTON_POSITIVE, 1)
        waitFor { activity.counts() == "本地 2 章 · 云端 0 章" }
        assertFalse(ExoPlayerHelper.isMediaCached(chapters[1].resourceUrl))
        assertTrue(ExoPlayerHelper.isMediaCached(chapters[2].resourceUrl))
    }
}
