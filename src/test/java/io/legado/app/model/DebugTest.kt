/*
 * Runs Debug on a book source imported from a local BookSite and checks the end state and the log
 * lines. run loads the site's sources.json through ImportBookSourceViewModel with private network
 * addresses allowed. It then starts a debug run of the first source and suspends until the
 * callback reports an end state.
 */
package io.legado.app.model

import androidx.preference.PreferenceManager
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import io.legado.app.ui.association.ImportBookSourceViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.booksite.BookSite

/** A debug run of a source of the stand-in site: the search (or a discovery page) and its log. */
@RunWith(RobolectricTestRunner::class)
class DebugTest {

    /**
     * Returns the end state, 1000 for a run that finished and -1 for one that failed, along with
     * every logged message.
     */
    private suspend fun run(key: String, site: BookSite): Pair<Int, List<String>> = coroutineScope {
        val model = ImportBookSourceViewModel(ApplicationProvider.getApplicationContext())
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit { putBoolean("importAllowPrivateNetwork", true) }
        model.load("${site.baseUrl}/sources.json")
        val source = model.sources.first()
        val logs = mutableListOf<String>()
        val end = CompletableDeferred<Int>()
        Debug.withDebugSource(source.bookSourceUrl, object : Debug.Callback {
            override fun printLog(state: Int, msg: String) {
                logs += msg
                // Only the states -1 and 1000 end the wait, and the first to arrive completes the
                // deferred.
                if (state == -1 || state == 1000) end.complete(state)
            }
        }) {
            Debug.startDebug(this, source, key)
            end.await()
        } to logs
    }

    @Test
    fun searchAndExploreRunsEndWellAndAMissEndsBadly() = runBlocking {
        val site = BookSite().start()
        val (state, logs) = run("白", site)
        assertEquals(1000, state)
        assertTrue(logs.toString(), logs.any { it.startsWith("白云记 / 作者") })
        // A key of the form title::url runs that discovery page instead of a search.
        assertEquals(1000, run("都市::/a/explore?cat=都市&page={{page}}", site).first)
        assertEquals(-1, run("没有这本书", site).first)
        site.stop()
    }
}
