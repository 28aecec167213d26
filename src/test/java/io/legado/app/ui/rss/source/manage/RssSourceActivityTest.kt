/*
 * Seeds three sources with customOrder 0 to 2 and drives the composed RssSourceActivity: the first
 * row's switch, delete in select mode, and the row menu's put-on-top action. Results are read
 * through names(), the DAO search on the shared name part. In these steps a switched-off source
 * drops out of that search, as the assertions show.
 */
package io.legado.app.ui.rss.source.manage

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.legado.app.data.appDb
import io.legado.app.data.entities.RssSource
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The source manager: the switch turns a source off, the select mode deletes the chosen ones, the menu puts one on top. */
@RunWith(RobolectricTestRunner::class)
class RssSourceActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun seed() {
        appDb.clearAllTables()
        appDb.rssSourceDao.insert(
            RssSource("http://127.0.0.1:1/a", "甲源", customOrder = 0),
            RssSource("http://127.0.0.1:1/b", "乙源", "新闻", customOrder = 1),
            RssSource("http://127.0.0.1:1/c", "丙源", customOrder = 2),
        )
    }

    /**
     * Wraps the shared waitFor, so a check that throws before the compose tree is ready counts as
     * not done.
     */
    private fun waitFor(check: () -> Boolean) = io.legado.app.waitFor { runCatching(check).getOrDefault(false) }

    private fun names() = appDb.rssSourceDao.search("源").map { it.sourceName }

    @Test
    fun switchSelectDeleteAndToTop() {
        Robolectric.buildActivity(RssSourceActivity::class.java).setup()
        waitFor { compose.onAllNodesWithText("丙源").fetchSemanticsNodes().isNotEmpty() }
        // Turns off 甲源, the first listed, leaving the other two.
        compose.onAllNodes(isToggleable())[0].performClick()
        waitFor { names() == listOf("乙源", "丙源") }

        compose.onNodeWithText("选择").performClick()
        compose.onNodeWithText("乙源").performClick()
        compose.onNodeWithText("删除所选").performClick()
        waitFor { appDb.rssSourceDao.getByKey("http://127.0.0.1:1/b") == null }
        assertEquals(listOf("丙源"), names())

        // deleting ends the select mode
        compose.onNodeWithText("选择").assertExists()
        waitFor { compose.onAllNodesWithText("乙源").fetchSemanticsNodes().isEmpty() }
        // Only 甲源 and 丙源 rows remain, so the second menu is 丙源's.
        compose.onAllNodesWithText("⋮")[1].performClick()
        compose.onNodeWithText("置顶").performClick()
        // Putting it on top gives 丙源 a negative customOrder, below 甲源's 0.
        waitFor { appDb.rssSourceDao.getByKey("http://127.0.0.1:1/c")!!.customOrder < 0 }
        // 丙源 now heads the list, so the first switch turns it off and the search finds nothing.
        compose.onAllNodes(isToggleable())[0].performClick()
        waitFor { names().isEmpty() }
    }
}
