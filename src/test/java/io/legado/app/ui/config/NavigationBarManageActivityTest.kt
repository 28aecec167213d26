/*
 * Tests the navigation bar icon package screen and how its changes reach a running MainActivity.
 * It covers applying a package, hiding and reordering bottom items, syncing a package to cloud
 * storage and back, importing a zip, picking pictures in the editor, and copying the applied icons
 * into a new package. Packages are built directly through NavigationBarIconConfig, and pictures
 * are PNGs served at content uris through the shadow content resolver. Tests that check the main
 * screen start MainActivity before the manage screen, then poll its bar or sidebar views until the
 * change shows, so updates arrive while both activities are alive.
 */
package io.legado.app.ui.config

import android.graphics.Bitmap
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.S3Peer
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.config.MainBottomNavConfig
import io.legado.app.help.config.NavigationBarIconConfig
import io.legado.app.idleUntil
import io.legado.app.passStartChecks
import io.legado.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NavigationBarManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Calls passStartChecks first, then builds the activity through setup, which creates, starts
     * and resumes it, so its binding is ready to inspect.
     */
    private fun startMain(): MainActivity {
        passStartChecks()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun appliedIconPackageIsPostedAndTheMainBarShowsItsIcons() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // An 8x8 PNG written to the cache dir, which saveIconToPackage reads through a file uri as
        // the bookshelf icon.
        val png = File(context.cacheDir, "icon.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val saved = NavigationBarIconConfig.addOrUpdate(NavigationBarIconConfig.Config("星空", false), null)
        NavigationBarIconConfig.saveIconToPackage(context, Uri.fromFile(png), saved, "bookshelf", true, 24)
        // The main screen is started before the manage screen so it already exists when the apply
        // event is posted.
        val main = startMain()
        ActivityScenario.launch(NavigationBarManageActivity::class.java).use { scenario ->
            val posted = arrayListOf<Boolean>()
            // The activity is the lifecycle owner, and each posted Boolean is recorded.
            scenario.onActivity { LiveEventBus.get<Boolean>("navigationBarChanged").observe(it) { night -> posted += night } }
            idleUntil { compose.onAllNodesWithText("星空").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("应用").performScrollTo().performClick()
            idleUntil { posted.isNotEmpty() }
            // One event, carrying false, the same flag the package was created with and that
            // activeDirName is queried by.
            assertEquals(listOf(false), posted)
            assertEquals("星空", NavigationBarIconConfig.activeDirName(false))
        }
        // The bar's first item gets a StateListDrawable once the package is applied; the change
        // arrives by event, so the test polls for it.
        idleUntil { main.binding.bottomNavigationView.menu.findItem(0)?.icon is StateListDrawable }
        assertTrue(main.binding.bottomNavigationView.menu.findItem(0).icon is StateListDrawable)
    }

    @Test
    fun aHiddenItemLeavesTheMainBarAndTheItemOrderIsKept() {
        val main = startMain()
        val bar = main.binding.bottomNavigationView.menu
        // Reads the titles in menu order; it is a function because the menu is rebuilt after each
        // change.
        fun titles() = (0 until bar.size()).map { bar.getItem(it).title.toString() }
        ActivityScenario.launch(NavigationBarManageActivity::class.java).use { scenario ->
            compose.onAllNodesWithText("编辑")[0].performClick()
            // the switches of the items that may hide: discovery, RSS, then read record
            compose.onAllNodes(isToggleable())[0].performClick()
            assertEquals(false, MainBottomNavConfig.items().single { it.key == "discovery" }.visible)
            // Hiding discovery leaves four of the five items.
            idleUntil { bar.size() == 4 }
            assertEquals(listOf("书架", "订阅", "阅读记录", "我的"), titles())
            // the order a drag leaves is what the activity saves
            val reordered = listOf("my", "readRecord", "rss", "discovery", "bookshelf").map { MainBottomNavConfig.ItemState(it, true) }
            scenario.onActivity { it.saveBottomNavItems(reordered) }
            assertEquals(reordered, MainBottomNavConfig.items())
        }
        // After the manage screen closes, the bar shows all five items again, discovery included,
        // in the saved order.
        idleUntil { bar.size() == 5 }
        assertEquals(listOf("我的", "阅读记录", "订阅", "发现", "书架"), titles())
    }

    @Test
    fun iconPackageSyncsToTheS3PeerAndBack() {
        // Saves an S3Peer container as the cloud storage the upload and download use.
        AppCloudStorage.saveContainers(listOf(S3Peer.container("icons")))
        val entry = NavigationBarIconConfig.addOrUpdate(NavigationBarIconConfig.Config("云端图标", false), null)
        ActivityScenario.launch(NavigationBarManageActivity::class.java).use { scenario ->
            idleUntil { compose.onAllNodesWithText("⋮").fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText("⋮")[0].performScrollTo().performClick()
            compose.onNodeWithText("上传到云端").performClick()
            // the list reloads after the upload before the local copy goes
            idleUntil { compose.onAllNodesWithText("本地+云端").fetchSemanticsNodes().isNotEmpty() }
            // Once the local copy is deleted and the list reloads, the row shows as cloud only,
            // which the next wait checks.
            NavigationBarIconConfig.deleteLocal(entry)
            scenario.onActivity { it.loadPackages() }
            idleUntil { compose.onAllNodesWithText("云端").fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText("⋮")[0].performScrollTo().performClick()
            compose.onNodeWithText("下载到本地").performClick()
            idleUntil { compose.onAllNodesWithText("本地+云端").fetchSemanticsNodes().isNotEmpty() }
        }
        // The download restores the package locally, listed after the default one.
        assertEquals(listOf("default", "云端图标"), NavigationBarIconConfig.loadLocal(false).map { it.dirName })
    }

    @Test
    fun anIconZipImportsThroughTheAddMenu() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val zip = java.io.ByteArrayOutputStream()
        // Builds the zip in memory with config.json and bookshelf.png at its root.
        java.util.zip.ZipOutputStream(zip).use { out ->
            out.putNextEntry(java.util.zip.ZipEntry("config.json"))
            out.write(io.legado.app.utils.GSON.toJson(NavigationBarIconConfig.Config("星河", false)).toByteArray())
            out.putNextEntry(java.util.zip.ZipEntry("bookshelf.png"))
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        val uri = Uri.parse("content://documents/icons.zip")
        org.robolectric.Shadows.shadowOf(context.contentResolver).registerInputStream(uri, zip.toByteArray().inputStream())
        ActivityScenario.launch(NavigationBarManageActivity::class.java).use { scenario ->
            compose.onNodeWithText("保存当前主题").performClick()
            compose.onNodeWithText("本地导入").performClick()
            // No wait is needed here: the click has already queued the picker request, which is
            // answered with the zip uri.
            scenario.onActivity {
                val started = org.robolectric.Shadows.shadowOf(it).nextStartedActivityForResult
                org.robolectric.Shadows.shadowOf(it).receiveResult(started.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(uri))
            }
            idleUntil { compose.onAllNodesWithText("星河").fetchSemanticsNodes().isNotEmpty() }
        }
        val entry = NavigationBarIconConfig.loadLocal(false).single { it.config.name == "星河" }
        // The zip's image entry is unpacked into the new package's folder.
        assertTrue(File(NavigationBarIconConfig.packageDir(entry), "bookshelf.png").isFile)
    }

    /**
     * Serves a blank PNG of the given size at a content uri named after the file; every call
     * registers a new stream.
     */
    private fun pngUri(name: String, width: Int, height: Int): Uri {
        val png = java.io.ByteArrayOutputStream()
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val uri = Uri.parse("content://documents/$name")
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        org.robolectric.Shadows.shadowOf(context.contentResolver).registerInputStream(uri, png.toByteArray().inputStream())
        return uri
    }

    /**
     * Answers the picker that the preceding click queued, returning the uri as RESULT_OK data.
     */
    private fun pick(scenario: ActivityScenario<NavigationBarManageActivity>, uri: Uri) = scenario.onActivity {
        val started = org.robolectric.Shadows.shadowOf(it).nextStartedActivityForResult
        org.robolectric.Shadows.shadowOf(it).receiveResult(started.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(uri))
    }

    @Test
    fun theEditorsPicturesGoIntoThePackageAndTheMainScreenShowsThem() {
        val icon = pngUri("icon.png", 8, 8)
        // The background picture is 40x200; the saved file checked below is 40x80, so the editor
        // crops it to the sidebar's shape.
        val uri = pngUri("sidebar.png", 40, 200)
        val entry = NavigationBarIconConfig.addOrUpdate(NavigationBarIconConfig.Config("侧栏", false), null)
        // The package is applied before the main screen starts, which at first shows no sidebar
        // background.
        NavigationBarIconConfig.apply(entry)
        val main = startMain()
        assertEquals(null, main.binding.sideNavigationBackground.drawable)
        ActivityScenario.launch(NavigationBarManageActivity::class.java).use { scenario ->
            idleUntil { compose.onAllNodesWithText("侧栏").fetchSemanticsNodes().isNotEmpty() }
            // Picks the edit button whose sibling marks the applied package, since other packages
            // have edit buttons too.
            compose.onNode(hasText("编辑") and hasAnySibling(hasText("已应用"))).performScrollTo().performClick()
            // the bookshelf's icon (the first item's), then the sidebar background cut to the sidebar's shape
            idleUntil { compose.onAllNodesWithText("普通图标").fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText("普通图标")[0].performScrollTo().performClick()
            pick(scenario, icon)
            // After each pick the test polls the live main screen until the new picture shows.
            idleUntil { main.binding.bottomNavigationView.menu.findItem(0)?.icon is StateListDrawable }
            compose.onAllNodesWithText("侧栏图标")[0].performScrollTo().performClick()
            pick(scenario, icon)
            idleUntil { main.binding.sideNavBookshelf.drawable is android.graphics.drawable.BitmapDrawable }
            compose.onNodeWithText("侧栏背景").performScrollTo().performClick()
            pick(scenario, uri)
            idleUntil { main.binding.sideNavigationBackground.drawable != null }
        }
        val saved = File(NavigationBarIconConfig.packageDir(entry), "sidebarBackground.png")
        val bitmap = android.graphics.BitmapFactory.decodeFile(saved.path)
        // The saved background is 40x80, cropped from the 40x200 source.
        assertEquals(40 to 80, bitmap.width to bitmap.height)
        val config = NavigationBarIconConfig.loadLocal(false).single { it.dirName == "侧栏" }.config
        assertEquals("sidebarBackground.png", config.sidebarBackground)
        assertEquals("bookshelf.png", config.icons["bookshelf"])
        // The normal-icon pick and the sidebar-icon pick are stored as two separate bookshelf
        // entries.
        assertEquals("bookshelf_single.png", config.icons["bookshelf_single"])
    }

    @Test
    fun theAddButtonSavesTheCurrentIconsAsANewPackage() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val current = NavigationBarIconConfig.addOrUpdate(NavigationBarIconConfig.Config("星空", false), null)
        NavigationBarIconConfig.saveIconToPackage(context, pngUri("star.png", 8, 8), current, "bookshelf", true, 24)
        NavigationBarIconConfig.apply(current)
        ActivityScenario.launch(NavigationBarManageActivity::class.java).use {
            compose.onNodeWithText("保存当前主题").performClick()
            compose.onNodeWithText("新建图标包").performClick()
            compose.onNode(hasSetTextAction()).performTextInput("星空副本")
            compose.onNodeWithText("保存").performClick()
            idleUntil { compose.onAllNodesWithText("星空副本").fetchSemanticsNodes().isNotEmpty() }
        }
        val copy = NavigationBarIconConfig.loadLocal(false).single { it.config.name == "星空副本" }
        // The copy holds exactly one icon, under the selected-state key, taken from the applied
        // package.
        assertEquals(mapOf("bookshelf_selected" to "bookshelf_selected.png"), copy.config.icons)
        assertTrue(File(NavigationBarIconConfig.packageDir(copy), "bookshelf_selected.png").isFile)
        // the applied package stays as it was
        assertEquals("星空", NavigationBarIconConfig.activeDirName(false))
        assertTrue(File(NavigationBarIconConfig.packageDir(current), "bookshelf_selected.png").isFile)
    }
}
