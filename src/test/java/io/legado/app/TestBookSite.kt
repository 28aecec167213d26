package io.legado.app

import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import io.legado.app.data.appDb
import io.legado.app.ui.association.BookSourceImportOptions
import io.legado.app.ui.association.ImportBookSourceViewModel
import kotlinx.coroutines.runBlocking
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
