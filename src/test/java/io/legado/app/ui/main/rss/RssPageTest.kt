/*
 * Covers the RSS tab of MainActivity against a BookSite server: adding a source through
 * RssSourceActivity and starring an article on the classic page, reading a rule-based source and a
 * web source, and the modern page followed by a style switch in ConfigActivity. start clears the
 * database and sets modernRssPage to false, so the classic page is what shows unless a test turns
 * the flag on. The local waitFor wraps each check in runCatching, so a check that throws (a null
 * row, a missing fragment) counts as false and is tried again. Views are found by walking the view
 * tree: views for all views, texts for shown text, and row for the parent of a TextView with a
 * given text.
 */
package io.legado.app.ui.main.rss

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.webkit.WebView
import io.legado.app.data.entities.RssSource
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.legado.app.data.appDb
import io.legado.app.help.config.AppConfig
import io.legado.app.passStartChecks
import io.legado.app.ui.config.ConfigActivity
import io.legado.app.utils.putPrefBoolean
import splitties.init.appCtx
import io.legado.app.ui.main.MainActivity
import io.legado.app.ui.rss.source.manage.RssSourceActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.booksite.BookSite

/**
 * The RSS page from the start: a source added for the stand-in feed, its articles, a favourite (on
 * the classic page); the modern page's chosen source and the setting that switches the style.
 */
@RunWith(RobolectricTestRunner::class)
class RssPageTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val site = BookSite().start()

    @Before
    fun start() {
        appDb.clearAllTables()
        passStartChecks()
        appCtx.putPrefBoolean("modernRssPage", false)
    }

    @After
    fun stop() = site.stop()

    /**
     * For example, row(main, title)!! throwing before the row exists is treated as not yet true,
     * not as a failure.
     */
    private fun waitFor(check: () -> Boolean) = io.legado.app.waitFor { runCatching(check).getOrDefault(false) }

    /**
     * Pre-order list of the view and all its descendants, hidden ones included.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Shown texts in tree order, so first() gives the topmost visible text in the container.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        else -> emptyList()
    }

    /**
     * Returns the parent of the first shown TextView with exactly this text, which the tests click
     * as the row; it is null when no shown view matches.
     */
    private fun row(activity: Activity, text: String): View? {
        fun find(view: View): View? = when {
            view is TextView && view.isShown && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)?.parent as? View
    }

    private fun menu(fragment: RssFragment, title: String) {
        // The cast gives access to performItemAction; single() throws if no item or more than one
        // item has the title.
        val menu = fragment.binding.titleBar.toolbar.menu as MenuBuilder
        menu.performItemAction((0 until menu.size()).map { menu.getItem(it) }.single { it.title == title }, 0)
    }

    @Test
    fun anAddedSourceListsItsFeedAndAStarredArticleIsInTheFavourites() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Item id 2 is what brings the RssFragment forward, which the wait below checks.
        main.binding.bottomNavigationView.selectedItemId = 2
        waitFor { main.supportFragmentManager.fragments.any { it is RssFragment && it.isResumed } }
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<RssFragment>().single()
        // With no sources, the empty message shows.
        waitFor { fragment.binding.tvEmptyMsg.isShown }

        menu(fragment, "订阅源管理")
        // Robolectric only records the started intent, so the activity is built from it by hand.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(RssSourceActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(RssSourceActivity::class.java, intent).setup().get()
        compose.onNodeWithText("添加").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Fields are taken in tree order: the first gets the name, the second the URL.
        val fields = views(dialog.window!!.decorView).filterIsInstance<EditText>()
        fields[0].setText("新书速递")
        fields[1].setText("${site.baseUrl}/rss?cat=玄幻")
        // None of the dialog's checkboxes starts out checked.
        assertTrue(views(dialog.window!!.decorView).filterIsInstance<CheckBox>().none { it.isChecked })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The source is stored under its URL, and the wait checks that the name came with it.
        waitFor { appDb.rssSourceDao.getByKey("${site.baseUrl}/rss?cat=玄幻")?.sourceName == "新书速递" }

        waitFor { row(main, "新书速递") != null }
        row(main, "新书速递")!!.performClick()
        // The article list loads asynchronously, so the wait comes before the order is checked.
        waitFor { "新书：碧河梦" in texts(fragment.binding.rssFragmentContainer) }
        assertEquals("新书：碧河梦", texts(fragment.binding.rssFragmentContainer).first())
        assertEquals("新书速递", fragment.binding.titleBar.toolbar.title)

        row(main, "新书：碧河梦")!!.performClick()
        val article = ShadowDialog.getLatestDialog() as AlertDialog
        waitFor { article.isShowing }
        // The article dialog's positive button is labelled 收藏 and stores the star.
        assertEquals("收藏", article.getButton(DialogInterface.BUTTON_POSITIVE).text)
        article.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { appDb.rssStarDao.getAll().map { it.title } == listOf("新书：碧河梦") }
        // the tapped article is marked read and shows dimmed
        waitFor { row(main, "新书：碧河梦")!!.alpha < 1f }

        // Back closes the article list, and the toolbar title returns to 订阅.
        main.onBackPressedDispatcher.onBackPressed()
        waitFor { !fragment.binding.rssFragmentContainer.isShown }
        assertEquals("订阅", fragment.binding.titleBar.toolbar.title)
        menu(fragment, "收藏")
        waitFor { "新书：碧河梦" in texts(fragment.binding.rssFragmentContainer) }
        // The favourites list puts the group header 【默认分组】 above the starred article.
        assertEquals(listOf("【默认分组】", "新书：碧河梦"), texts(fragment.binding.rssFragmentContainer).take(2))
        // opening the favourites leaves the page's own menu whole
        assertEquals(4, fragment.binding.titleBar.toolbar.menu.size())
    }

    @Test
    fun aSourceWithRulesReadsItsPageAndAWebSourceShowsItsPage() {
        // The first source reads articles from li.book elements through its rules; the second is a
        // web source, and customOrder 1 puts it after the first.
        appDb.rssSourceDao.insert(
            RssSource("${site.baseUrl}/a/explore?cat=历史", "历史书单", ruleArticles = ".list li.book",
                ruleTitle = "a.name@text", ruleLink = "a.name@href", ruleDescription = "p.intro@text"),
            RssSource("${site.baseUrl}/a/book/3", "书页", type = RssFragment.TYPE_WEB, customOrder = 1),
        )
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.bottomNavigationView.selectedItemId = 2
        waitFor { row(main, "历史书单") != null }
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<RssFragment>().single()
        row(main, "历史书单")!!.performClick()
        // 白云记 is the first article title the rules pull from the page.
        waitFor { texts(fragment.binding.rssFragmentContainer).firstOrNull() == "白云记" }
        // The article is stored under the source URL and its link.
        assertEquals("${site.baseUrl}/a/book/2", appDb.rssArticleDao.getByLink("${site.baseUrl}/a/explore?cat=历史", "${site.baseUrl}/a/book/2")!!.link)
        main.onBackPressedDispatcher.onBackPressed()
        waitFor { row(main, "书页") != null }
        row(main, "书页")!!.performClick()
        // The web source puts a WebView as the first child of rssWebContainer; its shadow records
        // the last URL loaded.
        val web = fragment.binding.rssWebContainer.getChildAt(0) as WebView
        assertTrue(fragment.binding.rssWebContainer.isShown)
        assertEquals("${site.baseUrl}/a/book/3", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun theModernPageShowsTheChosenSourceAndTheSettingSwitchesToTheList() {
        appCtx.putPrefBoolean("modernRssPage", true)
        // customOrder 1 puts 历史新书 second, so the modern page opens on 玄幻新书.
        appDb.rssSourceDao.insert(
            RssSource("${site.baseUrl}/rss?cat=玄幻", "玄幻新书"),
            RssSource("${site.baseUrl}/rss?cat=历史", "历史新书", customOrder = 1),
        )
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.bottomNavigationView.selectedItemId = 2
        waitFor { main.supportFragmentManager.fragments.any { it is RssFragment && it.isResumed } }
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<RssFragment>().single()
        // the first source's articles stand in the page, in place of the list
        waitFor { fragment.binding.titleBar.toolbar.title == "玄幻新书" && texts(fragment.binding.rssFragmentContainer).isNotEmpty() }
        assertFalse(fragment.binding.recyclerView.isShown)
        // The chooser dialog lists the sources, and position 1 is 历史新书.
        menu(fragment, "切换订阅源")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        waitFor { fragment.binding.titleBar.toolbar.title == "历史新书" }
        val history = "${site.baseUrl}/rss?cat=历史"
        // The lambda reads the stored articles again on every call, so the wait sees titles as
        // they arrive.
        val stored = { runBlocking { appDb.rssArticleDao.flowByOriginSort(history, "").first() }.map { it.title } }
        // The top shown text must equal the first stored title, so both have to be non-empty
        // first.
        waitFor { stored().isNotEmpty() && texts(fragment.binding.rssFragmentContainer).firstOrNull() == stored().first() }
        // The chosen source is kept in AppConfig.
        assertEquals(history, AppConfig.modernRssSourceUrl)

        // the my page's setting turns the page to the classic list
        main.binding.sideNavMyConfigRow.performClick()
        compose.onNodeWithText("发现与订阅").performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ConfigActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(ConfigActivity::class.java, intent).setup()
        compose.onNodeWithText("订阅页样式").performClick()
        // onLast takes the last node showing 经典 when more than one does.
        compose.onAllNodesWithText("经典").onLast().performClick()
        waitFor { !AppConfig.modernRssPage }
        main.binding.bottomNavigationView.selectedItemId = 2
        // The resumed RssFragment is looked up again on every call, since the style switch may
        // leave a different fragment showing.
        val page = { main.supportFragmentManager.fragments.filterIsInstance<RssFragment>().single { it.isResumed } }
        waitFor { page().binding.recyclerView.isShown && row(main, "历史新书") != null && !page().binding.rssFragmentContainer.isShown }
        // The classic page's title is 订阅, not a source's name.
        assertEquals("订阅", page().binding.titleBar.toolbar.title)
    }
}
