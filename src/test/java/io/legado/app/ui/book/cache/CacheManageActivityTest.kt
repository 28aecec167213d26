/*
 * Drives the cache manager end to end under Robolectric. openInfo resets the database, makes one
 * S3Peer bucket the only cloud container, stores the three-chapter book with text for two of its
 * chapters, and opens BookInfoActivity on it. Each test reaches the cache UI through an
 * info-screen menu item. It then polls the rendered count strings with waitFor, because uploads,
 * deletes and restores finish asynchronously. The second test is one ordered sequence on a single
 * bucket (upload, local delete, download, removal from the shelf, restore), and each step relies
 * on the state the step before it left.
 */
package io.legado.app.ui.book.cache

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import io.legado.app.R
import io.legado.app.S3Peer
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.book.BookHelp
import io.legado.app.ui.book.info.BookInfoActivity
import io.legado.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The cache manager from a book's info: list, upload to the S3 peer, delete locally, download and restore, back to the shelf. */
@RunWith(RobolectricTestRunner::class)
class CacheManageActivityTest {

    /**
     * The bookUrl is shared by the chapters, the cache directory and the restore checks;
     * originName and name appear in the row texts the tests compare.
     */
    private val book = Book(bookUrl = "https://example.com/b/1", origin = "local", originName = "某站", name = "缓存之书", author = "某人", group = 2)
    /**
     * Three chapters indexed 0 to 2, titled 第1章 to 第3章; only the first two get cached text, so the
     * local count is 2 while the TOC holds 3.
     */
    private val chapters = (0..2).map { BookChapter(url = "c$it", title = "第${it + 1}章", bookUrl = book.bookUrl, index = it) }

    /** The book with two of its three chapters cached, its info open; the cloud is the peer's [bucket]. */
    private fun openInfo(bucket: String): BookInfoActivity {
        // Clearing every table first keeps rows from an earlier test out of the one-book summary
        // the assertions expect.
        appDb.clearAllTables()
        // Saving only this container makes it the sole cloud target, so the cloud count starts at
        // 0 for a bucket name no other test uses.
        AppCloudStorage.saveContainers(listOf(S3Peer.container(bucket)))
        appDb.bookDao.insert(book)
        appDb.bookChapterDao.insert(*chapters.toTypedArray())
        // Removing any leftover cache directory makes the local count exactly the two chapters
        // saved below.
        BookHelp.getCacheDir(book).deleteRecursively()
        BookHelp.saveText(book, chapters[0], "一")
        BookHelp.saveText(book, chapters[1], "二")
        // The intent carries only bookUrl and the activity loads the book itself, which is why the
        // next line waits for bookData.
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, Intent().putExtra("bookUrl", book.bookUrl)).setup().get()
        waitFor { info.viewModel.bookData.value != null }
        return info
    }

    @Test
    fun infoCloudBackupDialogUploadsTheBooksCache() {
        val info = openInfo("infobackup")
        // The toolbar item is triggered directly; its handler shows an AlertDialog, which
        // ShadowDialog records as the latest dialog.
        info.binding.titleBar.toolbar.menu.performIdentifierAction(R.id.menu_cloud_backup, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Collects the text of every TextView under a view, depth first, so the summary lines
        // match wherever the dialog lays them out.
        fun texts(v: android.view.View): List<String> = when (v) {
            is android.widget.TextView -> listOf(v.text.toString())
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        val root = dialog.window!!.decorView
        // The counts are filled in after the dialog appears, so the test polls until they show 2
        // local and 0 cloud.
        waitFor { "共 1 本，本地 2 章，云端 0 章" in texts(root) }
        val found = arrayListOf<android.view.View>()
        // findViewsWithText matches by substring and the first match is clicked, so the upload
        // button must be the first view holding that text.
        root.findViewsWithText(found, "上传", android.view.View.FIND_VIEWS_WITH_TEXT)
        found.first().performClick()
        waitFor { "共 1 本，本地 2 章，云端 2 章" in texts(root) }
        // Besides the summary, the per-source line names the origin and both counts after the
        // upload.
        assertTrue("某站 本地 2 章 · 云端 2 章" in texts(root))
    }

    @Test
    fun listUploadDeleteDownloadAndRestoreToShelf() {
        val info = openInfo("cachebooks")
        info.binding.titleBar.toolbar.menu.performIdentifierAction(R.id.menu_cache_manage, 0)
        // The cache screen is built from the intent the info screen started, and made visible so
        // that row() can lay out its list.
        val activity = Robolectric.buildActivity(CacheManageActivity::class.java, shadowOf(info).nextStartedActivity).setup().visible().get()
        waitFor { activity.counts() == "本地 2 章 · 云端 0 章" }
        assertEquals("缓存之书", activity.row()!!.tvName.text.toString())
        assertEquals("共 1 本，本地 2 章，云端 0 章", activity.binding.tvSummary.text.toString())

        // pack and upload: the package and the index are on the peer
        activity.row()!!.btnUpload.performClick()
        waitFor { activity.counts() == "本地 2 章 · 云端 2 章" }
        // A recursive listing is needed so that keys under cache/ are returned.
        val names = S3Peer.blobStore.list("cachebooks", org.jclouds.blobstore.options.ListContainerOptions.Builder.recursive())
            .map { it.name }
        // The package key must start with name_author_ and end with .zip, and the part between is
        // not pinned; on failure the message shows every listed key.
        assertTrue(names.toString(), names.contains("cache/index.json") && names.any { it.startsWith("cache/缓存之书_某人_") && it.endsWith(".zip") })

        // delete the local cache only
        activity.row()!!.btnDelete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitFor { activity.counts() == "本地 0 章 · 云端 2 章" }
        // Once its cache file is deleted, the first chapter's content is expected to be null.
        assertEquals(null, BookHelp.getContent(book, chapters[0]))

        // download and restore from the peer
        activity.row()!!.btnSource.performClick()
        waitFor { activity.counts() == "本地 2 章 · 云端 2 章" }
        // The restored text matches what openInfo saved for the second chapter.
        assertEquals("二", BookHelp.getContent(book, chapters[1]))

        // off the shelf, the cache brings the book back with its TOC and group
        appDb.bookDao.delete(book)
        // Both the book row and its chapters are removed, so the restore has to rebuild the TOC
        // from the cloud package.
        appDb.bookChapterDao.delByBook(book.bookUrl)
        activity.binding.btnBooks.performClick()
        waitFor { activity.row()?.tvCacheState?.text?.toString() == "不在书架" }
        activity.row()!!.btnBookshelf.performClick()
        // Polling for all three chapters, including the uncached third, shows the TOC came from
        // the package and not from cached text files.
        waitFor { appDb.bookChapterDao.getChapterList(book.bookUrl).size == 3 }
        assertEquals(listOf("第1章", "第2章", "第3章"), appDb.bookChapterDao.getChapterList(book.bookUrl).map { it.title })
        // The book comes back stored with canUpdate false.
        assertEquals(false, appDb.bookDao.getBook(book.bookUrl)!!.canUpdate)
    }
}
