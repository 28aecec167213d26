/*
 * Seeds two local book sources and loads a JSON list of three sources into
 * ImportBookSourceViewModel. It checks how each source is classified against the database, then
 * imports the default selection with a set of options and reads the stored rows back. Robolectric
 * supplies the application context and the database. runBlocking runs the load and the import in
 * order.
 */
package io.legado.app.ui.association

import androidx.test.core.app.ApplicationProvider
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.utils.GSON
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Import marks each source new, existing or updated, and keeps local fields as the options say. */
@RunWith(RobolectricTestRunner::class)
class ImportBookSourceViewModelTest {

    @Test
    fun importReportsNewExistingUpdatedAndKeepsLocalFields() = runBlocking {
        // Clear the tables first, so rows left by other tests cannot change the classification or
        // the next customOrder.
        appDb.clearAllTables()
        appDb.bookSourceDao.insert(
            BookSource("http://x/old", "本地旧名", "本地组", customOrder = 5, enabled = false, lastUpdateTime = 10),
            BookSource("http://x/same", "同", lastUpdateTime = 10),
        )
        val json = GSON.toJson(listOf(
            BookSource("http://x/old", "新名", "新组", lastUpdateTime = 20, searchUrl = "/s?k={{key}}"),
            BookSource("http://x/same", "同", lastUpdateTime = 10),
            BookSource("http://x/new", "新源", "甲"),
        ))
        val model = ImportBookSourceViewModel(ApplicationProvider.getApplicationContext())
        assertEquals("格式不对", runCatching { model.load("不是书源") }.exceptionOrNull()?.message)
        model.load(json)
        assertEquals(listOf(false, false, true), model.conflicts.map { it.isNew })
        assertEquals(listOf(true, false, false), model.conflicts.map { it.isUpdate })
        // The updated source (lastUpdateTime 20 against 10) and the new one are selected by
        // default; the unchanged one is not.
        assertEquals(listOf(true, false, true), model.conflicts.map { it.selectedByDefault })
        assertEquals("本地旧名", model.conflicts[0].localSource?.bookSourceName)

        // Two of the three are selected, so two are written. With these options the old entry
        // keeps its local name, enabled flag and order, and takes the imported group plus the
        // added one and the new searchUrl.
        assertEquals(2, model.importSelect(model.conflicts.map { it.selectedByDefault }, BookSourceImportOptions(true, false, true, "导入", true)))
        val old = appDb.bookSourceDao.getBookSource("http://x/old")!!
        assertEquals("本地旧名", old.bookSourceName)
        assertEquals("新组,导入", old.bookSourceGroup)
        assertEquals(false, old.enabled)
        assertEquals(5, old.customOrder)
        assertEquals("/s?k={{key}}", old.searchUrl)
        val new = appDb.bookSourceDao.getBookSource("http://x/new")!!
        assertEquals("甲,导入", new.bookSourceGroup)
        // The new source's customOrder is 6, one past the highest local order of 5.
        assertEquals(6, new.customOrder)
    }
}
