/*
 * Tests showSuiteWidgetTagDialogTargets on two sources stored in the database. source inserts a
 * BookSource with the given exploreUrl and returns the BookSourcePart the function takes. Source
 * sa has two URL tags around an entry with no "::" part; source sb has 200 URL tags. The result
 * therefore shows both the filtering and the cap.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.BookSourcePart
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The widget editor's tag targets: url tags of the chosen sources, titled by source, at most 160. */
@RunWith(RobolectricTestRunner::class)
class DiscoverySuiteTargetsTest {

    private fun source(url: String, name: String, exploreUrl: String): BookSourcePart {
        appDb.bookSourceDao.insert(BookSource(bookSourceUrl = url, bookSourceName = name, exploreUrl = exploreUrl))
        return BookSourcePart(bookSourceUrl = url, bookSourceName = name, hasExploreUrl = true)
    }

    @Test
    fun onlyUrlTagsBecomeTargetsUpTo160() = runBlocking {
        // "分隔" has no URL after "::", so it gives no target.
        val a = source("sa", "甲", "玄幻::/x&&分隔&&都市::/y")
        val b = source("sb", "乙", (1..200).joinToString("&&") { "t$it::/p$it" })
        val targets = showSuiteWidgetTagDialogTargets(listOf(a, b))
        assertEquals(
            listOf(DiscoverySuiteWidgetTarget("sa", "/x", "甲 - 玄幻"), DiscoverySuiteWidgetTarget("sa", "/y", "甲 - 都市")),
            targets.take(2)
        )
        // Two targets from sa plus 158 from sb make 160, so sb's last one kept is t158.
        assertEquals(160, targets.size)
        assertEquals(DiscoverySuiteWidgetTarget("sb", "/p158", "乙 - t158"), targets.last())
    }
}
