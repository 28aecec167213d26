package io.legado.app.ui.config

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.S3Peer
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.config.TopBarConfig
import io.legado.app.idleUntil
import io.legado.app.passStartChecks
import io.legado.app.ui.main.MainActivity
import io.legado.app.ui.widget.MainTopBarView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class TopBarManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Fills the new top bar dialog and confirms it. The toast is reset first so the wait returns
     * on this save's toast, either success or the duplicate-name refusal.
     */
    private fun addNew(name: String, background: String) {
        compose.onNodeWithText("添加").performClick()
        compose.onNodeWithText("新建顶栏").performClick()
        compose.onNode(hasText("顶栏名称")).performTextInput(name)
        // The colour field is matched by a substring of its label text.
        compose.onNode(hasText("背景颜色", substring = true)).performTextInput(background)
        ShadowToast.reset()
        compose.onNodeWithText("确定").performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    /**
     * Scrolls the first ⋮ into view before clicking, so the menu opens for the first package in
     * the list.
     */
    private fun menu(action: String) {
        compose.onAllNodesWithText("⋮")[0].performScrollTo().performClick()
        compose.onNodeWithText(action).performClick()
    }

    @Test
    fun newTopBarIsSavedAppliedAndPostedAndANameClashIsRefused() {
        passStartChecks()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The bookshelf screen is built before the manage screen, so the colour check shows that
        // an already created bar is restyled.
        val shelfBar = main.findViewById<MainTopBarView>(R.id.top_bar)!!
        ActivityScenario.launch(TopBarManageActivity::class.java).use { scenario ->
            val posted = arrayListOf<Boolean>()
            // Records the night flag of each `topBarChanged` post, which is observed with the
            // activity as lifecycle owner.
            scenario.onActivity { LiveEventBus.get<Boolean>("topBarChanged").observe(it) { night -> posted += night } }
            addNew("墨蓝", "#123456")
            assertEquals("已保存到本地", ShadowToast.getTextOfLatestToast())
            // a new bar made from the default one is applied at once
            assertEquals("#123456", TopBarConfig.activeConfig(false)!!.backgroundColor)
            // Exactly one post, for day, followed the save-and-apply.
            assertEquals(listOf(false), posted)
            // the bookshelf's top bar takes the applied colours
            assertEquals(0xFF123456.toInt(), (shelfBar.background as ColorDrawable).color)
            // The new bar's card must be listed before the clash is tried.
            idleUntil { compose.onAllNodesWithText("墨蓝").fetchSemanticsNodes().isNotEmpty() }
            addNew("墨蓝", "#000000")
            assertEquals("已有同名顶栏", ShadowToast.getTextOfLatestToast())
            // The refused save did not replace the active bar's colour.
            assertEquals("#123456", TopBarConfig.activeConfig(false)!!.backgroundColor)
        }
    }

    @Test
    fun exportedZipImportsBack() {
        // `null` as the second argument adds a new package rather than updating one.
        runBlocking { TopBarConfig.addOrUpdate(TopBarConfig.Config("青灰", false, "#445566"), null) }
        val uri = Uri.parse("content://documents/topbar.zip")
        val exported = ByteArrayOutputStream()
        val resolver = shadowOf(ApplicationProvider.getApplicationContext<Application>().contentResolver)
        resolver.registerOutputStream(uri, exported)
        ActivityScenario.launch(TopBarManageActivity::class.java).use { scenario ->
            lateinit var activity: TopBarManageActivity
            scenario.onActivity { activity = it }
            menu("导出")
            idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
            // The request is read on the activity's thread and answered with `uri`, so the export
            // writes into `exported`.
            scenario.onActivity {
                val request = shadowOf(it).nextStartedActivityForResult
                assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
            }
            // The first zip entry is `config.json`.
            assertEquals("config.json", ZipInputStream(exported.toByteArray().inputStream()).nextEntry!!.name)
            // The import reads back the bytes that were just exported.
            resolver.registerInputStream(uri, exported.toByteArray().inputStream())
            menu("删除")
            idleUntil { compose.onAllNodesWithText("青灰").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("添加").performClick()
            compose.onNodeWithText("本地导入").performClick()
            scenario.onActivity {
                val request = shadowOf(it).nextStartedActivityForResult
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
            }
            idleUntil { compose.onAllNodesWithText("青灰").fetchSemanticsNodes().isNotEmpty() }
        }
        // The imported package gets its name back as directory name and keeps its colour.
        assertEquals("#445566", TopBarConfig.loadLocalOnlyForKit(false).single { it.dirName == "青灰" }.config.backgroundColor)
    }

    @Test
    fun packageSyncsToTheCloudAndBack() {
        val container = S3Peer.container("topbars")
        AppCloudStorage.saveContainers(listOf(container))
        val entry = runBlocking { TopBarConfig.addOrUpdate(TopBarConfig.Config("云端夜色", true, "#101010"), null) }
        ActivityScenario.launch(TopBarManageActivity::class.java).use { scenario ->
            scenario.onActivity { it.applyPackage(entry) }
            idleUntil { TopBarConfig.activeDirName(true) == "云端夜色" }
            // ☾ switches the list to night bars, where 云端夜色 is.
            compose.onNodeWithText("☾").performClick()
            idleUntil { compose.onAllNodesWithText("云端夜色").fetchSemanticsNodes().isNotEmpty() }
            menu("上传到云端")
            idleUntil { S3Peer.blobStore.blobExists("topbars", "theme/topBars/night/云端夜色.zip") }
            // gone from this device, the package lists as the cloud's only
            TopBarConfig.deleteLocal(entry)
            assertEquals("default", TopBarConfig.activeDirName(true))
            // The local delete happened outside the screen, so the list is reloaded by hand to
            // show the cloud-only card.
            scenario.onActivity { it.loadPackages() }
            idleUntil { compose.onAllNodesWithText("云端").fetchSemanticsNodes().isNotEmpty() }
            menu("下载到本地")
            idleUntil { compose.onAllNodesWithText("本地+云端").fetchSemanticsNodes().isNotEmpty() }
        }
        assertEquals("#101010", TopBarConfig.loadLocalOnlyForKit(true).single { it.dirName == "云端夜色" }.config.backgroundColor)
    }

    @Test
    fun aBrokenCloudCopyLeavesTheLocalPackage() {
        val container = S3Peer.container("topbars")
        AppCloudStorage.saveContainers(listOf(container))
        val entry = runBlocking { TopBarConfig.addOrUpdate(TopBarConfig.Config("坏包", true, "#202020"), null) }
        // Puts bytes that are not a zip at the exact key the package's download reads.
        S3Peer.blobStore.putBlob("topbars", S3Peer.blobStore.blobBuilder("theme/topBars/night/坏包.zip").payload("not a zip".toByteArray()).build())
        // Downloading as `BOTH` forces a fetch of the broken blob; `runCatching` lets the test go
        // on whether or not the download throws.
        runBlocking { runCatching { TopBarConfig.download(entry.copy(source = TopBarConfig.Source.BOTH), container.id, "theme") } }
        // The local package still has its own colour after the failed download.
        assertEquals("#202020", TopBarConfig.loadLocalOnlyForKit(true).single { it.dirName == "坏包" }.config.backgroundColor)
    }
}
