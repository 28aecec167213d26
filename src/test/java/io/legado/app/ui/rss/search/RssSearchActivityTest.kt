/*
 * Seeds three RSS sources on the stub site and searches in RssSearchActivity. Results are checked
 * through the visible texts of the fragment container. It then opens one result's article list and
 * goes back to the results. The disabled source matches the group query but never appears.
 */
package io.legado.app.ui.rss.search

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.legado.app.data.appDb
import io.legado.app.data.entities.RssSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.booksite.BookSite

/** The RSS search: enabled sources found by name or group; a result opens its feed's articles. */
@RunWith(RobolectricTestRunner::class)
class RssSearchActivityTest {

    private val site = BookSite().start()

    @Before
    fun seed() {
        appDb.clearAllTables()
        appDb.rssSourceDao.insert(
            RssSource("${site.baseUrl}/rss?cat=历史", "历史新书", "书讯"),
            RssSource("${site.baseUrl}/rss?cat=都市", "都市新书", "书讯", enabled = false),
            RssSource("${site.baseUrl}/rss?cat=玄幻", "玄幻频道", "小说"),
        )
    }

    @After
    fun stop() = site.stop()

    /**
     * Wraps the shared waitFor, so a check that throws while views are not ready counts as not yet
     * done.
     */
    private fun waitFor(check: () -> Boolean) = io.legado.app.waitFor { runCatching(check).getOrDefault(false) }

    /**
     * Collects the texts of shown TextViews depth first, in child order. Hidden ones are skipped.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        else -> emptyList()
    }

    @Test
    fun aFoundSourceOpensItsArticles() {
        val activity = Robolectric.buildActivity(RssSearchActivity::class.java).setup().get()
        val container = activity.binding.fragmentContainer
        activity.binding.searchView.setQuery("书讯", true)
        // Two sources carry this group, but one is disabled. That leaves one row, its name then
        // its group.
        waitFor { texts(container) == listOf("历史新书", "书讯") }
        activity.binding.searchView.setQuery("频道", true)
        waitFor { texts(container).firstOrNull() == "玄幻频道" }
        (container.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        waitFor { texts(container).firstOrNull() == "新书：碧河梦" }
        assertEquals("玄幻频道", activity.binding.titleBar.toolbar.title)
        // Back returns from the articles to the results, and the toolbar shows the search title
        // again.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { texts(container).firstOrNull() == "玄幻频道" }
        assertEquals("搜索订阅源", activity.binding.titleBar.toolbar.title)
    }
}
