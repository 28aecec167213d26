package io.legado.app.ui.config

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.legado.app.S3Peer
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.AppearanceKitManager
import io.legado.app.help.config.ThemeConfig
import io.legado.app.help.config.ThemePackageManager
import io.legado.app.idleUntil
import io.legado.app.passStartChecks
import io.legado.app.waitFor
import io.legado.app.ui.main.MainActivity
import io.legado.app.ui.main.MainThemeBackgroundState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class ThemeManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /** The grid scrolled to [text] (lazy cards below the screen are not there before). */
    private fun shown(text: String) =
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess

    /**
     * Polls with `shown`, then asserts once more with `text` as the message, so a card that never
     * comes into reach fails with its name.
     */
    private fun waitShown(text: String) {
        idleUntil { shown(text) }
        assertTrue(text, shown(text))
    }

    /**
     * Scrolls the single scrollable grid until the node is composed, then returns a fresh finder
     * for it so the caller can click it.
     */
    private fun scrollTo(text: String) =
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)).let { compose.onNodeWithText(text) }

    /**
     * Always opens the first ⋮ on the grid, so callers must make sure the theme they mean owns the
     * first card with a menu.
     */
    private fun menu(action: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("⋮"))
        compose.onAllNodesWithText("⋮")[0].performClick()
        compose.onNodeWithText(action).performClick()
    }

    /**
     * Opens the save-current-theme dialog, names it and sets its background colour through the
     * Compose text dialog, then confirms. The toast is reset first so the final wait sees only the
     * toast from this save.
     */
    private fun saveFromEditor(activity: ThemeManageActivity, name: String, background: String) {
        scrollTo("添加").performClick()
        compose.onNodeWithText("保存当前主题").performClick()
        // `editDialogBinding` is filled once the dialog is shown; `!!` fails the test at once if
        // the click did not open it.
        val edit = activity.editDialogBinding!!
        edit.etName.setText(name)
        edit.rowBackground.root.performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(background)
        compose.onNodeWithText("OK").performClick()
        // The row's value text shows that the OK of the colour dialog was written back before the
        // theme is confirmed.
        assertEquals(background, edit.rowBackground.tvValue.text.toString())
        ShadowToast.reset()
        edit.btnConfirm.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun savedThemeListsAppliesAndExportsToAZipThatImportsBack() {
        // Sets up whatever `MainActivity` needs to start straight to its main UI, so the my page
        // side row can be tapped.
        passStartChecks()
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        main.binding.sideNavMyConfigRow.performClick()
        // The matcher picks the my page list, the scroll container whose children include the
        // backup entry or the theme entry, and not another scrollable.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("备份与恢复") or hasText("主题管理")))
            .performScrollToNode(hasText("主题管理"))
        compose.onNodeWithText("主题管理").performClick()
        // Robolectric does not start activities by itself; the recorded intent is checked and then
        // used to build the manage screen.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ThemeManageActivity::class.java.name, intent.component!!.className)
        // Main is paused and stopped but not destroyed, because the applied background is later
        // read from it.
        mainController.pause().stop()
        val activity = Robolectric.buildActivity(ThemeManageActivity::class.java, intent).setup().get()
        // #FF123456 is the colour the apply and export steps trace, read back later as
        // `0xFF123456.toInt()`.
        saveFromEditor(activity, "青山", "#FF123456")
        assertEquals("已保存到本地", ShadowToast.getTextOfLatestToast())
        waitShown("青山")
        // a second theme of that name is refused and nothing more is stored
        saveFromEditor(activity, "青山", "#FF000000")
        assertEquals("保存失败：已有同名主题", ShadowToast.getTextOfLatestToast())
        // The package count stays 1, so the refused save left no second package behind.
        assertEquals(1, ThemePackageManager.loadLocal(false).size)
        // applied: the main screen's background colour is the theme's
        scrollTo("应用").performClick()
        idleUntil { AppConfig.backgroundColor == 0xFF123456.toInt() }
        // The main screen's background signature uses the applied colour as its fallback, so
        // applying reached an already created screen.
        assertEquals(0xFF123456.toInt(), MainThemeBackgroundState.signature(main).fallbackColor)
        // exported to a zip, deleted, imported back from that zip
        val uri = Uri.parse("content://documents/theme.zip")
        val exported = ByteArrayOutputStream()
        val resolver = shadowOf(ApplicationProvider.getApplicationContext<Application>().contentResolver)
        // Output written to `uri` collects in `exported`, and its bytes are read back as the zip.
        resolver.registerOutputStream(uri, exported)
        // the my page's start of this screen is the first one recorded
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit
        // 青山 owns the first ⋮, so this opens its menu.
        menu("导出")
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).nextStartedActivityForResult.let {
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, it.intent.action)
            // Answers the create-document request with `uri`, which makes the screen write the
            // package zip into `exported`.
            shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        // `generateSequence` stops at the first null `nextEntry`, collecting every entry name in
        // the zip.
        val names = ZipInputStream(exported.toByteArray().inputStream()).use { zip ->
            generateSequence { zip.nextEntry?.name }.toList()
        }
        assertTrue(names.toString(), "package.json" in names)
        menu("删除本地")
        // Waits until the deleted card can no longer be scrolled to.
        idleUntil { !shown("青山") }
        // The import reads back exactly the bytes that were exported.
        resolver.registerInputStream(uri, exported.toByteArray().inputStream())
        scrollTo("添加").performClick()
        compose.onNodeWithText("导入主题包").performClick()
        shadowOf(activity).nextStartedActivityForResult.let {
            shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        waitShown("青山")
        // `single` fails if the import made zero or two packages.
        val back = ThemePackageManager.loadLocal(false).single()
        assertEquals(0xFF123456.toInt(), ThemePackageManager.getConfig(back).backgroundColor)
    }

    @Test
    fun aPictureFromTheSystemPickerIsStoredInTheSavedTheme() {
        val png = ByteArrayOutputStream()
        // The 6×9 picture has different width and height, so a height of 9 after decoding shows
        // that the same picture was stored, not rotated.
        android.graphics.Bitmap.createBitmap(6, 9, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png)
        val uri = Uri.parse("content://documents/bg.png")
        shadowOf(ApplicationProvider.getApplicationContext<Application>().contentResolver)
            .registerInputStream(uri, png.toByteArray().inputStream())
        ActivityScenario.launch(ThemeManageActivity::class.java).use { scenario ->
            lateinit var activity: ThemeManageActivity
            scenario.onActivity { activity = it }
            scrollTo("添加").performClick()
            compose.onNodeWithText("保存当前主题").performClick()
            val edit = activity.editDialogBinding!!
            edit.etName.setText("图画")
            // The main background row starts the system document picker, which the next lines
            // answer with the registered PNG.
            edit.rowMainBackground.root.performClick()
            shadowOf(activity).nextStartedActivityForResult.let {
                assertEquals(Intent.ACTION_OPEN_DOCUMENT, it.intent.action)
                shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(uri))
            }
            // The row shows a `.png` file name only once the picked picture has been copied, so
            // confirming earlier could save without it.
            idleUntil { edit.rowMainBackground.tvValue.text.endsWith(".png") }
            ShadowToast.reset()
            edit.btnConfirm.performClick()
            idleUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("已保存到本地", ShadowToast.getTextOfLatestToast())
        }
        val saved = ThemePackageManager.getConfig(ThemePackageManager.loadLocal(false).single())
        // The picture is stored under the package as `background.png`, whatever the picked file
        // was called.
        assertEquals("background.png", java.io.File(saved.backgroundImage!!).name)
        assertEquals(9, android.graphics.BitmapFactory.decodeFile(saved.backgroundImage).height)
    }

    @Test
    fun packageSyncsToTheS3PeerAndBack() {
        // Saves the `S3Peer` container as the cloud target that the upload and download menu
        // actions use.
        AppCloudStorage.saveContainers(listOf(S3Peer.container("themes")))
        // The second argument `true` puts the package in the night list; the blob path below
        // contains `night`.
        val entry = ThemePackageManager.saveConfig(ThemeConfig.Config("云端夜色", true, backgroundColor = 0xFF101010.toInt()))
        ActivityScenario.launch(ThemeManageActivity::class.java).use { scenario ->
            scrollTo("☾").performClick()
            waitShown("云端夜色")
            menu("上传到云端")
            idleUntil { S3Peer.blobStore.blobExists("themes", "theme/themes/night/云端夜色.zip") }
            // gone from this device, the package lists as the cloud's only
            runBlocking { ThemePackageManager.deleteLocal(entry) }
            scenario.onActivity { it.loadThemes() }
            // With no local copy, the card carries the cloud-only label 云端.
            waitShown("云端")
            menu("下载到本地")
            // After the download the card is labelled 本地+云端, meaning it is both on the device and
            // in the cloud.
            waitShown("本地+云端")
        }
        val local = ThemePackageManager.loadLocal(true).single()
        assertEquals(0xFF101010.toInt(), ThemePackageManager.getConfig(local).backgroundColor)
    }

    @Test
    fun editingASavedThemesColourChangesTheListAndTheAppliedTheme() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val entry = ThemePackageManager.saveConfig(ThemeConfig.Config("青山", false, backgroundColor = 0xFF123456.toInt()))
        // The theme is applied before the screen opens, so its card shows 已应用 and editing it must
        // also change the live config.
        runBlocking { ThemePackageManager.apply(context, entry, false) }
        ActivityScenario.launch(ThemeManageActivity::class.java).use { scenario ->
            waitShown("青山")
            // the applied card's own 编辑 (the cloud and kit cards have one too)
            compose.onNode(hasText("编辑") and hasAnySibling(hasText("已应用"))).performClick()
            lateinit var activity: ThemeManageActivity
            scenario.onActivity { activity = it }
            // The edit dialog opens asynchronously, so the binding is awaited before use.
            idleUntil { activity.editDialogBinding != null }
            val edit = activity.editDialogBinding!!
            edit.rowBackground.root.performClick()
            compose.onNode(hasSetTextAction()).performTextReplacement("#FF654321")
            compose.onNodeWithText("OK").performClick()
            edit.btnConfirm.performClick()
            // The colour reaches `AppConfig` because the edited theme is the applied one.
            idleUntil { AppConfig.backgroundColor == 0xFF654321.toInt() }
            // The card's preview is rebuilt from the saved package, so its fallback colour changes
            // to match.
            idleUntil { activity.previewData(entry).fallbackColor == 0xFF654321.toInt() }
        }
        val saved = ThemePackageManager.loadLocal(false).single()
        assertEquals(0xFF654321.toInt(), ThemePackageManager.getConfig(saved).backgroundColor)
        // Editing keeps the same directory, which is still the applied one, and does not add a
        // second package.
        assertEquals(saved.dirName, ThemePackageManager.appliedDirName(false))
    }

    @Test
    fun syncAllUploadsTheLocalOnlyAndDownloadsTheCloudOnlyPackages() {
        val container = S3Peer.container("themesync")
        AppCloudStorage.saveContainers(listOf(container))
        val cloud = ThemePackageManager.saveConfig(ThemeConfig.Config("云上", false, backgroundColor = 0xFF202020.toInt()))
        // 云上 is uploaded and then removed from the device, which leaves it only in the cloud.
        runBlocking {
            ThemePackageManager.upload(cloud, container.id, "theme")
            ThemePackageManager.deleteLocal(cloud)
        }
        // 手边 exists only on the device, so sync all has to upload it.
        ThemePackageManager.saveConfig(ThemeConfig.Config("手边", false))
        ActivityScenario.launch(ThemeManageActivity::class.java).use {
            // The cloud-only card 云端 appears once the cloud listing has loaded; syncing earlier
            // might miss it.
            waitShown("云端")
            ShadowToast.reset()
            scrollTo("添加").performClick()
            compose.onNodeWithText("同步全部").performClick()
            idleUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("同步完成", ShadowToast.getTextOfLatestToast())
        }
        // The day package is uploaded under the `day` folder of the theme prefix.
        assertTrue(S3Peer.blobStore.blobExists("themesync", "theme/themes/day/手边.zip"))
        // Sorted so the check does not depend on the order of the local listing; both packages are
        // now on the device.
        assertEquals(listOf("云上", "手边"), ThemePackageManager.loadLocal(false).map { it.dirName }.sorted())
    }

    @Test
    fun aThemeAppliedFromTheGridIsMarkedAtOnce() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // 晚霞 is applied first, so the test can check that applying 晨光 takes its 已应用 mark away.
        runBlocking { ThemePackageManager.apply(context, ThemePackageManager.saveConfig(ThemeConfig.Config("晚霞", false)), false) }
        ThemePackageManager.saveConfig(ThemeConfig.Config("晨光", false))
        ActivityScenario.launch(ThemeManageActivity::class.java).use {
            waitShown("晨光")
            // Matches the 应用 button in 晨光's own card.
            val apply = hasText("应用") and hasAnySibling(hasText("晨光"))
            compose.onNode(hasScrollAction()).performScrollToNode(apply)
            compose.onNode(apply).performClick()
            waitFor { ThemePackageManager.appliedDirName(false) == "晨光" }
            // The 已应用 mark appears next to 晨光 on the card itself, not only in the stored config.
            waitFor { compose.onAllNodes(hasText("晨光") and hasAnySibling(hasText("已应用"))).fetchSemanticsNodes().isNotEmpty() }
            // 晚霞's card shows 应用 again.
            compose.onNode(hasText("晚霞") and hasAnySibling(hasText("应用"))).assertExists()
        }
    }

    @Test
    fun kitsAreCreatedFromTheCurrentThemesAppliedAndDeleted() {
        val dusk = ThemePackageManager.saveConfig(ThemeConfig.Config("晚霞", false, backgroundColor = 0xFF884422.toInt()))
        val context = ApplicationProvider.getApplicationContext<Application>()
        runBlocking { ThemePackageManager.apply(context, dusk, false) }
        ActivityScenario.launch(ThemeManageActivity::class.java).use { scenario ->
            scrollTo("保存为套装").performClick()
            compose.onNode(hasSetTextAction()).performTextInput("套装一")
            compose.onNodeWithText("OK").performClick()
            waitShown("套装一")
            // a second kit of the built-in theme becomes the current one
            runBlocking {
                ThemePackageManager.apply(context, ThemePackageManager.builtinEntry(false), false)
                AppearanceKitManager.createFromCurrent("套装二", context)
            }
            // The default background shows that the built-in theme is applied now, so applying 套装一
            // later has to change it.
            assertEquals(ThemeConfig.defaultConfig(context, false).backgroundColor, AppConfig.backgroundColor)
            scenario.onActivity { it.loadThemes() }
            waitShown("套装二")
            // Tapping a kit card applies that kit; the wait checks it became the current kit.
            scrollTo("套装一").performClick()
            idleUntil { AppearanceKitManager.currentKitId() == AppearanceKitManager.loadIndex().first { it.name == "套装一" }.id }
            // Applying the kit restores the colour of the theme it was made from.
            assertEquals(0xFF884422.toInt(), AppConfig.backgroundColor)
        }
        // the applied kit cannot be deleted, another one can
        val (first, second) = AppearanceKitManager.loadIndex().map { it.toAppearanceKit() }
        val error = runCatching { runBlocking { AppearanceKitManager.deleteImportedTheme(first, context) } }.exceptionOrNull()
        assertEquals("不能删除正在使用的套装", error?.message)
        // `deleteImportedTheme` returns true for the kit that is not in use, and only 套装一 remains.
        assertTrue(runBlocking { AppearanceKitManager.deleteImportedTheme(second, context) })
        assertEquals(listOf("套装一"), AppearanceKitManager.loadIndex().map { it.name })
    }

    @Test
    fun kitEditMenuOffersTheSavedThemesAndSavingChangesTheKit() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val dusk = ThemePackageManager.saveConfig(ThemeConfig.Config("晚霞", false, backgroundColor = 0xFF884422.toInt()))
        ThemePackageManager.saveConfig(ThemeConfig.Config("晨光", false, backgroundColor = 0xFF224488.toInt()))
        runBlocking {
            ThemePackageManager.apply(context, dusk, false)
            // 套装一 is created while 晚霞 is applied, so the kit is both bound to 晚霞 and current.
            AppearanceKitManager.createFromCurrent("套装一", context)
        }
        ActivityScenario.launch(ThemeManageActivity::class.java).use {
            waitShown("套装一")
            // Finds the 编辑 button inside the 套装一 card, not one on a theme card.
            compose.onNode(hasText("编辑") and hasAnyAncestor(hasText("套装一"))).performClick()
            compose.onNodeWithText("主题").performClick()
            // 晨光 is already a grid card, so the menu offering saved themes has appeared when more
            // than one node shows it; the last node is the menu entry.
            idleUntil { compose.onAllNodesWithText("晨光").fetchSemanticsNodes().size > 1 }
            compose.onAllNodesWithText("晨光").onLast().performClick()
            // The choice is saved into the kit's day-theme binding.
            idleUntil { AppearanceKitManager.loadIndex().singleOrNull()?.binding?.dayTheme == "晨光" }
            idleUntil { ThemePackageManager.appliedDirName(false) == "晨光" }
        }
        assertEquals("晨光", AppearanceKitManager.loadIndex().single().binding.dayTheme)
        // the kit is the applied one, so its new theme is applied too
        assertEquals("晨光", ThemePackageManager.appliedDirName(false))
        assertEquals(0xFF224488.toInt(), AppConfig.backgroundColor)
    }
}
