/*
 * Exercises discovery suites from the explore page to the suite manager and back. startWithSources
 * clears the database and resets the discovery settings to modern mode with no source or suite
 * chosen. It opens the explore page through the side navigation and imports the local BookSite's
 * sources.json through the import dialogs. openManager then follows the suite menu to
 * DiscoverySuiteManageActivity through the intent MainActivity started. Each test works the
 * manager's compose UI, checks the stored config from readDiscoverySuiteConfig, and then checks
 * what the explore fragment shows after main is paused and resumed. The site starts with the test
 * instance, and stop shuts it down after each test.
 */
package io.legado.app.ui.main.explore

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import io.legado.app.data.appDb
import io.legado.app.help.config.AppConfig
import io.legado.app.passStartChecks
import io.legado.app.ui.main.MainActivity
import io.legado.app.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.booksite.BookSite

/** Discovery suites: made in the manager from the explore page, their widgets' books shown there. */
@RunWith(RobolectricTestRunner::class)
class DiscoverySuiteManageTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val site = BookSite().start()
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var fragment: ExploreFragment

    @After
    fun stop() = site.stop()

    /**
     * Depth-first search returning the first EditText in a view tree, or null if there is none;
     * the import dialog's input is reached this way through its decor view.
     */
    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    /**
     * The cast fails if the latest dialog is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun startWithSources() {
        appDb.clearAllTables()
        passStartChecks()
        // These settings are reset before the activity is built, so the explore page starts in
        // modern mode with no source, suite config or current suite.
        AppConfig.discoveryPageMode = "modern"
        AppConfig.modernDiscoverySourceUrl = null
        AppConfig.discoverySuiteConfig = null
        AppConfig.discoverySuiteId = null
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().binding.sideNavDiscoveryRow.performClick()
        fragment = main.get().supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
        // The site's address is local; with this switch off, the import is refused, as
        // privateNetworkImportFollowsItsSwitch shows.
        PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit { putBoolean("importAllowPrivateNetwork", true) }
        fragment.binding.titleBar.toolbar.menu.performIdentifierAction(ExploreFragment.MENU_IMPORT, 0)
        val input = latestDialog()
        editText(input.window!!.decorView)!!.setText("${site.baseUrl}/sources.json")
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The URL dialog is replaced by the list of found sources once the file is fetched; its
        // positive button imports them.
        waitFor { latestDialog() !== input }
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until the page has books and has finished loading, so the suite tests start from a
        // filled page.
        waitFor { fragment.discoverBooks.isNotEmpty() && !fragment.discoverLoading }
    }

    /** Opens the manager as the explore page's suite menu does. */
    private fun openManager(): DiscoverySuiteManageActivity {
        fragment.binding.titleBar.toolbar.menu.performIdentifierAction(ExploreFragment.MENU_DISCOVER_SUITE, 0)
        // The suite menu dialog's neutral button opens the manager.
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // Draining the looper makes sure the startActivity call has been recorded before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(DiscoverySuiteManageActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DiscoverySuiteManageActivity::class.java, intent).setup().get()
    }

    private fun createSuite(name: String) {
        compose.onNodeWithText("新建套件").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(name)
        compose.onNode(hasText("确定") or hasText("OK")).performClick()
        // The wait is on the stored config, not the screen, so the suite exists in storage before
        // any test goes on.
        compose.waitUntil(30_000) { readDiscoverySuiteConfig().suites.any { it.name == name } }
    }

    @Test
    fun aSuiteWithARowMadeInTheManagerShowsTheRowsBooksOnTheExplorePage() {
        startWithSources()
        val manager = openManager()
        createSuite("我的套件")
        // the suite opens to its widgets; a row widget takes a tag of the first source
        compose.onNodeWithText("我的套件").performClick()
        compose.onNodeWithText("添加控件").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("玄幻新书")
        // The source list loads asynchronously, so the test waits for 站点甲 to show before tapping
        // it.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("站点甲").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("站点甲").performClick()
        // the editor's tag, not the explore page's tag row under the manager
        val editorTag = hasText("玄幻") and hasAnyAncestor(hasAnyDescendant(hasText("保存")))
        compose.waitUntil(30_000) { compose.onAllNodes(editorTag).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(editorTag).performClick()
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(30_000) { readDiscoverySuiteConfig().suites.single().widgets.isNotEmpty() }
        val widget = readDiscoverySuiteConfig().suites.single().widgets.single()
        assertEquals("玄幻新书", widget.title)
        assertEquals(DiscoverySuiteWidgetType.HorizontalBooks.value, widget.type)
        // Only source a was chosen, so the widget has one target with that source's URL.
        assertEquals(listOf("${site.baseUrl}/a"), widget.targets.map { it.sourceUrl })
        // back on the list, the suite becomes the current one
        manager.onBackPressedDispatcher.onBackPressed()
        // There is only one suite, so there is exactly one ⋮ menu to open.
        compose.onNodeWithText("⋮").performClick()
        compose.onNodeWithText("设为当前").performClick()
        compose.onNodeWithText("当前套件 · 1 个控件").assertExists()
        manager.finish()
        // the explore page shows the suite's row with the tag's books
        main.pause().resume()
        // composeSuiteWidgetBooks is keyed by widget id; the check waits until that widget's books
        // have loaded.
        waitFor { fragment.composeSuiteWidgetBooks[widget.id].orEmpty().isNotEmpty() }
        val books = fragment.composeSuiteWidgetBooks[widget.id]!!
        assertTrue(books.all { it.kind == "玄幻" && it.origin == "${site.baseUrl}/a" })
        compose.onNodeWithText("玄幻新书").assertExists()
        compose.onNodeWithText(books.first().name).assertExists()
        // the top bar names the suite, not the source under it
        assertEquals("我的套件", (fragment.binding.topBar.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun renameAndAliasAreStoredAndDeletingTheCurrentSuiteLeavesNoneCurrent() {
        startWithSources()
        val manager = openManager()
        createSuite("甲套件")
        // Captured before the edits, so the comparison below proves that only the name and alias
        // changed.
        val suite = readDiscoverySuiteConfig().suites.single()
        compose.onNodeWithText("⋮").performClick()
        compose.onNodeWithText("重命名").performClick()
        // Replacement rather than input, because the field starts with the old name.
        compose.onNode(hasSetTextAction()).performTextReplacement("乙套件")
        compose.onNode(hasText("确定") or hasText("OK")).performClick()
        compose.onNodeWithText("⋮").performClick()
        compose.onNodeWithText("别名").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("常用")
        compose.onNode(hasText("确定") or hasText("OK")).performClick()
        // the alias stands for the name in the list
        compose.onNodeWithText("常用").assertExists()
        assertEquals(suite.copy(name = "乙套件", alias = "常用"), readDiscoverySuiteConfig().suites.single())
        compose.onNodeWithText("⋮").performClick()
        // The suite is made current before it is deleted, so the test covers deleting the current
        // suite.
        compose.onNodeWithText("设为当前").performClick()
        compose.onNodeWithText("⋮").performClick()
        compose.onNodeWithText("删除").performClick()
        // Deletion asks for confirmation; the positive button goes ahead.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { readDiscoverySuiteConfig().suites.isEmpty() }
        assertEquals(null, AppConfig.discoverySuiteId)
        manager.finish()
        main.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // With no current suite, the page falls back to its plain book list container.
        assertEquals(null, fragment.currentSuite.value)
        assertTrue(fragment.binding.flDiscoverBooks.isShown)
    }
}
