/*
 * Tests the reader's cloud library against an in-process S3 peer, and the removal of img tags from
 * chapter text. Each test opens a local book through open, which stores the book and its chapter
 * texts and waits for a chapter to be laid out. The cloud tests register a LibraryContainerConfig
 * with the password "pw" and place or expect encoded payloads under paths built from the shared
 * book key and the chapter key. They then work through the list dialogs reached from the reader
 * menu's cloud button, whose label reports the library state for the book. The image tests remove
 * an img tag either by a long press or by calling deleteAiInsertedImageResult with the src, the
 * line index and the tag's index on that line.
 */
package io.legado.app.ui.book.read

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import io.legado.app.R
import io.legado.app.S3Peer
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.library.LibraryChapterManifestV3
import io.legado.app.help.book.library.LibraryChapterPayloadV3
import io.legado.app.help.book.library.LibraryCloudBackend
import io.legado.app.help.book.library.LibraryCloudCrypto
import io.legado.app.help.book.library.LibraryCloudKeys
import io.legado.app.help.book.library.LibraryCloudPaths
import io.legado.app.help.book.library.LibraryContainerConfig
import io.legado.app.help.book.library.LibraryContainerManager
import io.legado.app.model.ReadBook
import io.legado.app.utils.GSON
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The open book's chapters in the cloud library (the S3 peer), and an AI image taken out of a chapter. */
@RunWith(RobolectricTestRunner::class)
class LibraryCloudReadTest {

    /**
     * Calls the shared helper with 1200 as its first argument instead of its default.
     */
    private fun waitFor(check: () -> Boolean) = io.legado.app.waitFor(1200, check)

    /**
     * The book, its chapters and their cached texts are all stored before the activity is built.
     * Chapter i gets URL "c$i" and title "第{i+1}章"; the first test derives its cloud chapter key
     * from a chapter with that same title.
     */
    private fun open(book: Book, texts: List<String>): ReadBookActivity {
        clearReader()
        appDb.bookDao.insert(book)
        texts.forEachIndexed { i, text ->
            val chapter = BookChapter("c$i", "第${i + 1}章", bookUrl = book.bookUrl, index = i)
            appDb.bookChapterDao.insert(chapter)
            BookHelp.saveText(book, chapter, text)
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), ReadBookActivity::class.java)
            .putExtra("bookUrl", book.bookUrl)
        val activity = Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup().get()
        waitFor { ReadBook.curTextChapter != null }
        return activity
    }

    /**
     * Polls until the newest dialog is a showing AlertDialog whose list has exactly count rows.
     * This keeps a dialog left from before the last action from being returned.
     */
    private fun latestList(count: Int): AlertDialog {
        var dialog: AlertDialog? = null
        waitFor {
            dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            dialog?.isShowing == true && dialog?.listView?.adapter?.count == count
        }
        return dialog!!
    }

    @Test
    fun chapterVersionsAreListedDownloadedOpenedAndDeleted() {
        val book = Book(bookUrl = "local://云书.txt", origin = "local", name = "云书", author = "某人")
        val config = LibraryContainerConfig("lib", "书库", S3Peer.container("library"), "pw")
        LibraryContainerManager.import(listOf(config))
        // two sources' versions of chapter 1 stored under the shared book key, the newer current
        val backend = LibraryCloudBackend(config)
        val bookKey = LibraryCloudKeys.sharedBookKey(book)
        val chapterKey = LibraryCloudKeys.libraryChapterKey(BookChapter(title = "第1章"))
        val a = LibraryChapterPayloadV3("源甲", "http://a", "ha", "甲版本的第一章正文。", 1000L)
        val b = LibraryChapterPayloadV3("源乙", "http://b", "hb", "乙版本的第一章正文。", 2000L)
        runBlocking {
            // Each object is serialized to JSON and encoded with the same "pw" as the container
            // config, so the reader can decode it.
            fun bytes(value: Any) = LibraryCloudCrypto.encode(GSON.toJson(value), "pw")
            listOf(a, b).forEach {
                backend.upload(LibraryCloudPaths.v3VariantPath(bookKey, chapterKey, it.contentHash), bytes(it))
            }
            backend.upload(LibraryCloudPaths.v3CurrentPath(bookKey, chapterKey), bytes(b))
            backend.upload(
                LibraryCloudPaths.v3ManifestPath(bookKey, chapterKey),
                bytes(LibraryChapterManifestV3(listOf(a, b).map {
                    // Each manifest entry records the content length: "乙版本的第一章正文。" is 10
                    // characters, which appears as "源乙 · 10字" in the list.
                    LibraryChapterManifestV3.Variant(it.sourceName, it.sourceUrl, it.contentHash, it.content.length, it.updatedAt)
                }))
            )
        }
        val activity = open(book, listOf("本地的第一章。", "本地的第二章。"))
        val cloudButton = activity.binding.readMenu.findViewById<TextView>(R.id.tv_cloud_library)!!
        // This label appears once the reader has found the book's chapters in the container.
        waitFor { cloudButton.text == "云书库·可用" }

        activity.binding.readMenu.runMenuIn()
        cloudButton.performClick()
        // b, the current and newer variant, is listed first and marked "当前"; a follows.
        var list = latestList(2)
        assertTrue(list.listView.adapter.getItem(0).toString().startsWith("源乙 · 10字"))
        assertTrue(list.listView.adapter.getItem(0).toString().endsWith("当前"))
        assertTrue(list.listView.adapter.getItem(1).toString().startsWith("源甲"))
        // a tap downloads the older version and the page shows it
        list.listView.performItemClick(null, 1, 1)
        waitFor { ReadBook.curTextChapter?.text?.contains("甲版本的第一章正文") == true }
        assertEquals(a.content, BookHelp.getContent(book, appDb.bookChapterDao.getChapter(book.bookUrl, 0)!!))
        assertEquals("云书库·云端阅读中", cloudButton.text)

        // a long press deletes it, after a confirmation; the list comes back with one version
        cloudButton.performClick()
        list = latestList(2)
        // A long press on row 1 asks for confirmation; accepting deletes a's variant blob, the
        // "ha" path, from the bucket, and the list comes back with b alone.
        list.listView.onItemLongClickListener.onItemLongClick(list.listView, null, 1, 1)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        list = latestList(1)
        assertTrue(list.listView.adapter.getItem(0).toString().startsWith("源乙"))
        assertFalse(S3Peer.blobStore.blobExists("library", LibraryCloudPaths.v3VariantPath(bookKey, chapterKey, "ha")))

        // the remote state: the current version and the manifest's one variant, decrypted
        list.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== list }
        val state = (ShadowDialog.getLatestDialog() as AlertDialog)
            .findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(state, state.contains("current.bin = exists source=源乙 hash=hb"))
        assertTrue(state, state.contains("manifest.bin = exists variants=1"))
    }

    @Test
    fun theCurrentChapterIsUploadedAndListed() {
        // originName "本地源" becomes the source name of the uploaded version.
        val book = Book(bookUrl = "local://上传.txt", origin = "local", originName = "本地源", name = "上传", author = "某人")
        val config = LibraryContainerConfig("lib", "书库", S3Peer.container("library-up"), "pw")
        LibraryContainerManager.import(listOf(config))
        val activity = open(book, listOf("要上传的第一章。"))
        val cloudButton = activity.binding.readMenu.findViewById<TextView>(R.id.tv_cloud_library)!!
        // The container exists but holds nothing for this book, hence "暂无本书".
        waitFor { cloudButton.text == "云书库·暂无本书" }
        activity.binding.readMenu.runMenuIn()
        cloudButton.performClick()
        var empty: AlertDialog? = null
        waitFor {
            empty = ShadowDialog.getLatestDialog() as? AlertDialog
            empty?.findViewById<TextView>(android.R.id.message)?.text == "本章暂无云端版本"
        }
        // Confirming the "本章暂无云端版本" prompt uploads the open chapter. "要上传的第一章。" is 8 characters,
        // so the row reads "本地源 · 8字", marked current, and the button turns to "可用".
        empty!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val list = latestList(1)
        assertTrue(list.listView.adapter.getItem(0).toString().startsWith("本地源 · 8字"))
        assertTrue(list.listView.adapter.getItem(0).toString().endsWith("当前"))
        assertEquals("云书库·可用", cloudButton.text)
        // the same text uploaded again stays one version
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== list }
        assertEquals(1, latestList(1).listView.adapter.count)
    }

    @Test
    fun withoutALibraryContainerTheMenuSaysSoAndListsNothing() {
        val book = Book(bookUrl = "local://无库.txt", origin = "local", name = "无库", author = "某人")
        val activity = open(book, listOf("正文。"))
        val cloudButton = activity.binding.readMenu.findViewById<TextView>(R.id.tv_cloud_library)!!
        waitFor { cloudButton.text == "云书库·未配置" }
        // The label here is "未配置". The tap must only toast, which is checked by the latest dialog
        // still being the same object as before the tap.
        val before = ShadowDialog.getLatestDialog()
        cloudButton.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "未配置书库容器" }
        assertTrue(ShadowDialog.getLatestDialog() === before)
    }

    @Test
    fun aLongPressOnAnInsertedImageDeletesIt() {
        val book = Book(bookUrl = "local://长按.txt", origin = "local", name = "长按", author = "某人")
        val activity = open(book, listOf("第一段。\n第二段<img src=\"ai/1.png\">"))
        // the press below the text falls on the last line, the one with the image tag
        val y = activity.binding.readView.height - 10f
        // A down and an up at the same point, with the main looper advanced one second between
        // them, form the long press.
        val t = SystemClock.uptimeMillis()
        activity.binding.readView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.binding.readView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50f, y, 0))
        // The confirmation shows the src of the tag to be removed.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("ai/1.png", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已删除插图" }
        // Only the tag is removed from the stored text, and the laid-out chapter is rebuilt
        // without any img.
        assertEquals("第一段。\n第二段", BookHelp.getContent(book, appDb.bookChapterDao.getChapter(book.bookUrl, 0)!!))
        waitFor { ReadBook.curTextChapter?.text?.contains("<img") == false }
    }

    @Test
    fun anAiInsertedImageIsTakenOutOfTheChapter() {
        val book = Book(bookUrl = "local://插图.txt", origin = "local", name = "插图", author = "某人")
        val activity = open(book, listOf("第一段。\n\n第二段<img src=\"ai/1.png\">接着<img src=\"ai/2.png\">\n第三段。"))
        val chapter = appDb.bookChapterDao.getChapter(book.bookUrl, 0)!!
        // the src must match the image at that place
        assertFalse(activity.deleteAiInsertedImageResult("ai/1.png", 2, 1))
        assertTrue(activity.deleteAiInsertedImageResult("ai/2.png", 2, 1))
        assertEquals("第一段。\n\n第二段<img src=\"ai/1.png\">接着\n第三段。", BookHelp.getContent(book, chapter))
        waitFor { ReadBook.curTextChapter?.text?.contains("ai/2.png") == false }
        assertTrue(activity.deleteAiInsertedImageResult("ai/1.png", 2, 0))
        assertEquals("第一段。\n\n第二段接着\n第三段。", BookHelp.getContent(book, chapter))
    }
}
