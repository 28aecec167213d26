/*
 * Drives the modern discovery page of MainActivity under Robolectric against a local BookSite
 * server, and checks both the ExploreFragment's state fields and the Compose tree. Every test
 * calls start first, which clears the database and sets AppConfig before the activity is built, so
 * the page opens in modern mode with no remembered source or suite. importFromSite needs the
 * fragment that start assigned, and it feeds the site's sources.json through the toolbar's import
 * dialogs. Loading runs off the test thread, so assertions wait on discoverBooks and
 * discoverLoading instead of checking right away.
 */
package io.legado.app.ui.main.explore

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.core.content.edit
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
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
import org.robolectric.shadows.ShadowDialog
import stubs.booksite.BookSite

/** The modern discovery page: one source, its tags, paged books kept in the cache, shelf marks. */
@RunWith(RobolectricTestRunner::class)
class ModernDiscoveryTest {

    /**
     * The empty rule owns no activity; it finds the Compose content hosted inside whatever
     * activity Robolectric builds.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Started when the instance is created; JUnit makes a new instance per test, so each test gets
     * its own server, which stop shuts down.
     */
    private val site = BookSite().start()
    private lateinit var fragment: ExploreFragment

    /** Opens the discovery page with the books in the given layout (1 list, 3 grid). */
    private fun start(layout: Int) {
        // The database is cleared before anything is shown, so the first test sees the empty-state
        // text with no sources at all.
        appDb.clearAllTables()
        passStartChecks()
        AppConfig.discoveryPageMode = "modern"
        AppConfig.discoveryPageLayout = layout
        // With no remembered source URL or suite id, the page picks a source by itself; the first
        // test checks that it stored the "/a" source.
        AppConfig.modernDiscoverySourceUrl = null
        AppConfig.discoverySuiteId = null
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tapping the side row brings the discovery page forward; single() throws unless exactly
        // one ExploreFragment exists.
        activity.binding.sideNavDiscoveryRow.performClick()
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
    }

    @After
    fun stop() = site.stop()

    /**
     * Depth-first walk that keeps only TextViews where isShown is true, which also needs every
     * ancestor to be visible; EditText is a TextView, so input fields are found too.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> if (view.isShown) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The cast throws if the newest dialog is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun importFromSite() {
        // The flag is written before the import action runs, so it is already stored when the
        // import reads the site's URL.
        PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit { putBoolean("importAllowPrivateNetwork", true) }
        fragment.binding.titleBar.toolbar.menu.performIdentifierAction(ExploreFragment.MENU_IMPORT, 0)
        val input = latestDialog()
        // The URL dialog must hold exactly one visible EditText, or single() throws.
        texts(input.window!!.decorView).filterIsInstance<EditText>().single().setText("${site.baseUrl}/sources.json")
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the URL opens a second dialog; waiting until the latest dialog is a different
        // object keeps the next click from landing on the first one again.
        waitFor { latestDialog() !== input }
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun firstSourceShowsItsTagsAndPagedBooksInAList() {
        start(1)
        // No sources are imported yet, so the page shows its empty text.
        assertEquals("没有可用的发现，请先导入书源", fragment.binding.tvDiscoverEmpty.text.toString())
        importFromSite()
        // Ten books means the first page came in; discoverLoading being false means no further
        // load is running.
        waitFor { fragment.discoverBooks.size >= 10 && !fragment.discoverLoading }
        assertEquals("${site.baseUrl}/a", AppConfig.modernDiscoverySourceUrl)
        // the tag row comes first, the first tag with books is open
        listOf("排序", "全部", "玄幻", "都市", "历史").forEach { compose.onNodeWithText(it).assertExists() }
        // Every loaded book carries the kind of the open tag, 玄幻, the first tag with books.
        assertTrue(fragment.discoverBooks.all { it.kind == "玄幻" })
        compose.onNodeWithText(fragment.discoverBooks[0].name).assertExists()
        // scrolling to the end loads the next page
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(fragment.discoverBooks.size)
        waitFor { fragment.discoverBooks.size >= 20 && !fragment.discoverLoading }
        // the books are kept for the source and tag
        val key = ExploreFragment.modernDiscoverCacheKey("${site.baseUrl}/a", fragment.discoverCurrentUrl!!)
        // The cache is written asynchronously, so the test waits until its book count and nextPage
        // match the fragment's list and page.
        waitFor {
            val cache = fragment.readModernDiscoverCache("${site.baseUrl}/a", fragment.discoverCurrentUrl!!)
            cache?.books?.size == fragment.discoverBooks.size && cache.nextPage == fragment.discoverPage
        }
        assertTrue(appDb.cacheDao.get(key) != null)
        // a book put on the shelf is marked
        val first = fragment.discoverBooks[0]
        // The shelf book has a different bookUrl but the same name and author, so the mark has to
        // come from matching on name and author.
        appDb.bookDao.insert(Book(bookUrl = "other", name = first.name, author = first.author))
        // Scrolling back composes the first book's row again; exactly one "已在书架" label must appear
        // within 30 seconds.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.waitUntil(30_000) { compose.onAllNodesWithText("已在书架").fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun aButtonTagAppliesTheTagsItsScriptLeaves() {
        // Layout 3 opens the books as a grid.
        start(3)
        importFromSite()
        waitFor { fragment.discoverBooks.size >= 10 && !fragment.discoverLoading }
        // the source's button stores a sort in its infoMap; the tags read it
        val source = appDb.bookSourceDao.getBookSource("${site.baseUrl}/a")!!
        // The script reads 排序 from infoMap: with no value (or anything but 最新) s is 'hot', the
        // button is titled 看最新 and its action stores 最新. Once the script runs again, s is 'new',
        // the button reads 看热门 and the tag URL carries sort=new. The script always yields two
        // items.
        appDb.bookSourceDao.insert(source.copy(exploreUrl = "@js:var s = infoMap.get('排序') == '最新' ? 'new' : 'hot'; " +
            "JSON.stringify([{title: s == 'new' ? '看热门' : '看最新', type: 'button', action: \"infoMap.put('排序', '\" + (s == 'new' ? '热门' : '最新') + \"')\"}, " +
            "{title: '玄幻', url: '/a/explore?cat=玄幻&sort=' + s + '&page={{page}}'}])"))
        // Picking the first source again makes the page read the updated exploreUrl; the wait
        // below checks for the script's two items.
        fragment.binding.titleBar.toolbar.menu.performIdentifierAction(ExploreFragment.MENU_DISCOVER_SOURCE, 0)
        latestDialog().listView.performItemClick(null, 0, 0)
        waitFor { fragment.discoverTagItems.size == 2 && fragment.discoverBooks.size >= 10 && !fragment.discoverLoading }
        // The URLs in hot order, compared after the switch to prove the order changed.
        val hot = fragment.discoverBooks.map { it.bookUrl }
        compose.onNodeWithText("看最新").performClick()
        // the tags the script left replace the row, and the open tag's books come in the new order
        waitFor {
            fragment.discoverCurrentUrl!!.contains("sort=new") && fragment.discoverBooks.size >= 10 &&
                fragment.discoverBooks.map { it.bookUrl } != hot && !fragment.discoverLoading
        }
        compose.onNodeWithText("看热门").assertExists()
        assertEquals(0, compose.onAllNodesWithText("看最新").fetchSemanticsNodes().size)
        compose.onNodeWithText(fragment.discoverBooks[0].name).assertExists()
        // The button's action wrote 最新 into the infoMap kept for this source URL.
        assertEquals("最新", fragment.getDiscoverInfoMap(source.bookSourceUrl)["排序"])
    }

    @Test
    fun choosingAnotherSourceKeepsItAndLoadsItsBooks() {
        start(3)
        importFromSite()
        waitFor { fragment.discoverBooks.size >= 10 && !fragment.discoverLoading }
        fragment.binding.titleBar.toolbar.menu.performIdentifierAction(ExploreFragment.MENU_DISCOVER_SOURCE, 0)
        // List position 1 is the second imported source, which the asserts show is the "/b" one.
        latestDialog().listView.performItemClick(null, 1, 1)
        waitFor { fragment.discoverBooks.isNotEmpty() && fragment.discoverBooks.all { it.origin == "${site.baseUrl}/b" } }
        assertEquals("${site.baseUrl}/b", AppConfig.modernDiscoverySourceUrl)
        // The toolbar title takes the chosen source's name.
        assertEquals("站点乙", fragment.binding.titleBar.toolbar.title)
    }
}
