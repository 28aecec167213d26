/*
 * Runs the cover collection management screen end to end under Robolectric. A zip built from a
 * temporary directory is served through the shadow content resolver, each system file picker is
 * answered by handing a result back to the activity, and the Compose tree is polled by text until
 * each step shows. The first test runs import, rename, export, day/night switching and the detail
 * screen in one fixed order, because each step works on the collection the previous step left. The
 * second test imports directly through CoverCollectionManager, applies the collection from the
 * screen, and checks that the main shelf then draws a cover for a book that has none.
 */
package io.legado.app.ui.config

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.graphics.Bitmap
import android.view.ViewGroup
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.config.CoverCollectionManager
import io.legado.app.ui.main.MainActivity
import io.legado.app.ui.widget.image.CoverImageView
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import io.legado.app.R
import io.legado.app.idleUntil
import io.legado.app.passStartChecks
import io.legado.app.utils.compress.ZipUtils
import io.legado.app.utils.externalFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import splitties.init.appCtx
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipInputStream

/** The cover-collection screen: import a collection zip, rename it, export it, switch day/night, open its images. */
@RunWith(RobolectricTestRunner::class)
class CoverCollectionManageActivityTest {

    /**
     * The empty rule launches nothing itself; it attaches to whatever Compose content the
     * activities launched below set.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Polls until at least one node carries the text; runCatching turns a lookup that throws,
     * while the tree is not yet ready, into false, so polling continues instead of failing.
     */
    private fun waitForText(text: String) =
        idleUntil { runCatching { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false) }

    /**
     * Answers a picker the activity opened for a result: it waits until a started-for-result
     * intent is queued, then returns it as RESULT_OK with the uri as data. It must follow the
     * click that opens the picker, and each call consumes one queued request.
     */
    private fun answer(scenario: ActivityScenario<CoverCollectionManageActivity>, uri: Uri) {
        // lateinit is needed because onActivity hands out the activity only inside its callback,
        // and the poll below uses it after that callback returns.
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    @Test
    fun importRenameExportSwitchModeAndOpen() {
        // Removes collections left by other tests, so the row summary and the single "⋮" menu
        // below belong to this collection only.
        appCtx.externalFiles.resolve("coverCollections").deleteRecursively()
        val dir = Files.createTempDirectory("cover").toFile().apply {
            // The manifest names the collection and lists two image paths relative to the zip
            // root; each image holds one byte, so only the entry names matter here.
            resolve("collection.json").writeText("""{"name":"夏日","images":["images/a.png","images/b.png"]}""")
            resolve("images").mkdirs()
            resolve("images/a.png").writeBytes(byteArrayOf(1))
            resolve("images/b.png").writeBytes(byteArrayOf(2))
        }
        // The zip holds collection.json and the images folder at its root; the export check below
        // expects those same three entry names back.
        val zip = File.createTempFile("summer", ".zip").also { ZipUtils.zipFile(dir, it) }
        val app = ApplicationProvider.getApplicationContext<Application>()
        val resolver = shadowOf(app.contentResolver)
        val importUri = Uri.parse("content://documents/summer.zip")
        // With this stream registered, opening the content uri returns the zip, so the import
        // needs no real documents provider.
        resolver.registerInputStream(importUri, zip.inputStream())
        val exportUri = Uri.parse("content://documents/export.zip")
        val exported = ByteArrayOutputStream()
        // Whatever the activity writes to the export uri lands in this buffer, which the test
        // later reads as a zip.
        resolver.registerOutputStream(exportUri, exported)
        ActivityScenario.launch(CoverCollectionManageActivity::class.java).use { scenario ->
            scenario.onActivity { it.findViewById<View>(R.id.btn_day)!!.performClick() }
            scenario.onActivity { it.findViewById<View>(R.id.btn_add)!!.performClick() }
            compose.onNodeWithText("本地导入").performClick()
            answer(scenario, importUri)
            // The summary line shows two images from a local import; waiting for it means the
            // import has finished.
            waitForText("2 张 · 本地")
            compose.onNodeWithText("⋮").performClick()
            compose.onNodeWithText("重命名").performClick()
            // The rename dialog's field is found as the node with a set-text action; its old name
            // is cleared before the new one is typed.
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.onNode(hasSetTextAction()).performTextInput("盛夏")
            compose.onNodeWithText("OK").performClick()
            waitForText("盛夏")
            compose.onNodeWithText("⋮").performClick()
            compose.onNodeWithText("导出").performClick()
            answer(scenario, exportUri)
            // generateSequence stops at the first null entry, so this collects the name of every
            // entry in the exported zip.
            val names = ZipInputStream(exported.toByteArray().inputStream()).use { input ->
                generateSequence { input.nextEntry?.name }.toSet()
            }
            assertEquals(setOf("collection.json", "images/a.png", "images/b.png"), names)
            scenario.onActivity { it.findViewById<View>(R.id.btn_night)!!.performClick() }
            // While the night list shows, the renamed collection must disappear; a lookup that
            // throws counts as empty here, so the default is true.
            idleUntil { runCatching { compose.onAllNodesWithText("盛夏").fetchSemanticsNodes().isEmpty() }.getOrDefault(true) }
            scenario.onActivity { it.findViewById<View>(R.id.btn_day)!!.performClick() }
            waitForText("盛夏")
            compose.onNodeWithText("盛夏").performClick()
            // The row click starts the detail activity through the application, so its intent is
            // read from the application shadow and relaunched by hand to inspect that screen.
            val detail = shadowOf(app).nextStartedActivity
            assertEquals(CoverCollectionDetailActivity::class.java.name, detail.component!!.className)
            ActivityScenario.launch<CoverCollectionDetailActivity>(detail).use { images ->
                images.onActivity {
                    assertEquals("盛夏", it.findViewById<io.legado.app.ui.widget.TitleBar>(R.id.title_bar)!!.toolbar.title)
                    // Two items, one for each image listed in the manifest.
                    assertEquals(2, it.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter!!.itemCount)
                }
            }
        }
    }

    /**
     * Walks the view tree depth first and collects every CoverImageView, so the shelf's covers are
     * found wherever they sit in the layout.
     */
    private fun covers(view: View): List<CoverImageView> = when (view) {
        is CoverImageView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { covers(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anAppliedCollectionGivesTheDefaultCoverOfABookWithout() {
        appCtx.externalFiles.resolve("coverCollections").deleteRecursively()
        // Called with null before the import, so the applied marker checked below can only come
        // from this test's click.
        CoverCollectionManager.setApplied(false, null)
        val dir = Files.createTempDirectory("cover").toFile().apply {
            resolve("collection.json").writeText("""{"name":"星河","images":["images/a.png"]}""")
            resolve("images").mkdirs()
            resolve("images/a.png").outputStream().use {
                // This is a real 30x40 PNG because the shelf must decode the image to draw a
                // cover.
                Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        val zip = File.createTempFile("stars", ".zip").also { ZipUtils.zipFile(dir, it) }
        // The import bypasses the picker because this test only exercises applying the collection.
        runBlocking { CoverCollectionManager.import(zip, false) }
        ActivityScenario.launch(CoverCollectionManageActivity::class.java).use { scenario ->
            scenario.onActivity { it.findViewById<View>(R.id.btn_day)!!.performClick() }
            waitForText("1 张 · 本地")
            compose.onNodeWithText("⋮").performClick()
            compose.onNodeWithText("应用").performClick()
            // The summary gains the applied suffix once the apply action has taken effect.
            waitForText("1 张 · 本地 · 已应用")
        }
        passStartChecks()
        appDb.clearAllTables()
        // The book sets no cover, so any drawable the shelf shows must come from the applied
        // collection.
        appDb.bookDao.insert(Book("u1", name = "无封面的书", author = "甲"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The compose rule brings the shelf's frames; Glide sizes the cover on a frame's pre-draw.
        idleUntil(600) {
            compose.waitForIdle()
            main.window.decorView.viewTreeObserver.dispatchOnPreDraw()
            // The poll ends as soon as any cover view has a drawable.
            covers(main.window.decorView).any { it.drawable != null }
        }
        // single() also requires that exactly one cover is shown, matching the one inserted book.
        assertNotNull(covers(main.window.decorView).single().drawable)
    }
}
