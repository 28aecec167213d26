package io.legado.app

import android.content.Intent
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import io.legado.app.data.appDb
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.association.BookSourceImportOptions
import io.legado.app.ui.association.ImportBookSourceViewModel
import io.legado.app.ui.main.MainActivity
import io.legado.app.ui.main.explore.ExploreFragment
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.booksite.BookSite

/** Empties the database (unless not [clear]) and imports the book sources of the stand-in [site] that are [picked] (site a, site b; the video site's at [path] "/v/sources.json"). */
fun importSiteSources(site: BookSite, vararg picked: Boolean, path: String = "/sources.json", clear: Boolean = true) {
    if (clear) appDb.clearAllTables()
    PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit { putBoolean("importAllowPrivateNetwork", true) }
    ImportBookSourceViewModel(ApplicationProvider.getApplicationContext()).run {
        runBlocking { load(site.baseUrl + path) }
        importSelect(picked.toList(), BookSourceImportOptions(true, true, true, null, false))
    }
}

/** From the launcher: the modern discovery page of the first source, its first book tapped once [books] show; the screen it starts. */
fun startFirstDiscoverBook(books: Int): Intent {
    AppConfig.discoveryPageMode = "modern"
    AppConfig.modernDiscoverySourceUrl = null
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val fragment = main.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
    waitFor { fragment.discoverBooks.size == books && !fragment.discoverLoading }
    fragment.showBookInfo(fragment.discoverBooks[0])
    waitFor { shadowOf(main).peekNextStartedActivity() != null }
    return shadowOf(main).nextStartedActivity
}
