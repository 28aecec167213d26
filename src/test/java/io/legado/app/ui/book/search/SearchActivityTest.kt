/*
 * Runs the search screen against a book site that each test instance starts and that is stopped
 * after each test, reading results from SearchViewModel instead of the UI. The first test imports
 * the site's two sources, opens search from MainActivity's button, and idles the main looper until
 * searching ends with results. The second adds a source whose search script runs a long loop and
 * checks that stop ends the running script thread.
 */
package io.legado.app.ui.book.search

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.importSiteSources
import io.legado.app.passStartChecks
import io.legado.app.ui.main.MainActivity
import io.legado.app.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.booksite.BookSite

/** The search screen from the main screen's search button, over both sources of the stand-in site. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private val site = BookSite().start()

    @After
    fun stop() = site.stop()

    @Test
    fun searchFindsBooksAcrossTwoSourcesAndMergesThem() {
        importSiteSources(site, true, true)
        passStartChecks()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.searchButton.performClick()
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        search.binding.searchView.setQuery("青", true)
        val model = ViewModelProvider(search)[SearchViewModel::class.java]
        // Allows up to 1500 rounds of idling plus a 20 ms sleep, about 30 seconds of sleeping,
        // before failing.
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!model.searching.value && model.results.value.isNotEmpty()) {
                // the nine books named 青… are each found by both sites: one result with two sources
                assertEquals(9, model.results.value.size)
                assertTrue(model.results.value.all { books -> books.map { it.origin }.toSet().size == 2 && books[0].name.startsWith("青") })
                // All 18 results, nine books times two sources, are also stored in the search book
                // table.
                assertEquals(18, model.results.value.flatten().count { appDb.searchBookDao.getSearchBook(it.bookUrl) != null })
                assertTrue(model.results.value.flatten().any { it.bookUrl == "${site.baseUrl}/b/book/0" })
                return
            }
            Thread.sleep(20)
        }
        fail("search did not finish")
    }

    @Test
    fun stoppingASearchStopsASourceScriptStillRunning() {
        // The script counts to 1e9 before yielding 'x', keeping the interpreter busy long enough
        // to be stopped.
        appDb.bookSourceDao.insert(BookSource("slow", "slow", searchUrl = "@js:for (var i = 0; i < 1e9; i++) {}; 'x'"))
        passStartChecks()
        val model = ViewModelProvider(Robolectric.buildActivity(SearchActivity::class.java).setup().get())[SearchViewModel::class.java]
        // A thread whose stack holds a Rhino Interpreter frame means a script is still executing.
        fun scriptRunning() = Thread.getAllStackTraces().values.any { trace -> trace.any { it.className == "org.mozilla.javascript.Interpreter" } }
        model.search("青")
        waitFor { scriptRunning() }
        model.stop()
        // stop must end the script within waitFor's bound of 100.
        waitFor(100) { !scriptRunning() }
    }
}
