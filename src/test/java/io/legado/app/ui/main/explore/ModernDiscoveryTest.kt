package io.legado.app.ui.main.explore

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.core.content.edit
import androidx.recyclerview.widget.GridLayoutManager
import io.legado.app.BuildConfig
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.LocalConfig
import io.legado.app.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.booksite.BookSite

/** The modern discovery page: one source, its tags, paged books kept in the cache, shelf marks. */
@RunWith(RobolectricTestRunner::class)
class ModernDiscoveryTest {

    private val site = BookSite().start()
    private lateinit var fragment: ExploreFragment

    @Before
    fun start() {
        appDb.clearAllTables()
        LocalConfig.privacyPolicyOk = true
        LocalConfig.versionCode = BuildConfig.VERSION_CODE
        LocalConfig.password = ""
        AppConfig.discoveryPageMode = "modern"
        AppConfig.discoveryPageLayout = 3
        AppConfig.modernDiscoverySourceUrl = null
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
    }

    @After
    fun stop() = site.stop()

    private fun idleUntil(check: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> if (view.isShown) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun layoutList() = fragment.binding.rvDiscoverBooks.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }

    private fun importFromSite() {
        PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit { putBoolean("importAllowPrivateNetwork", true) }
        fragment.binding.titleBar.toolbar.menu.performIdentifierAction(ExploreFragment.MENU_IMPORT, 0)
        val input = latestDialog()
        texts(input.window!!.decorView).filterIsInstance<EditText>().single().setText("${site.baseUrl}/sources.json")
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { latestDialog() !== input }
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun firstSourceShowsItsTagsAndPagedBooksInAGrid() {
        assertEquals("没有可用的发现，请先导入书源", fragment.binding.tvDiscoverEmpty.text.toString())
        importFromSite()
        idleUntil { fragment.discoverBooks.size >= 10 && !fragment.discoverLoading }
        assertEquals("${site.baseUrl}/a", AppConfig.modernDiscoverySourceUrl)
        val list = layoutList()
        assertTrue(list.layoutManager is GridLayoutManager)
        // the tag row comes first, the first tag with books is open
        val tags = texts(list.getChildAt(0)).map { it.text.toString() }
        assertEquals(listOf("排序", "全部", "玄幻", "都市", "历史"), tags)
        assertTrue(fragment.discoverBooks.all { it.kind == "玄幻" })
        // scrolling to the end loads the next page
        list.scrollBy(0, 100000)
        idleUntil { fragment.discoverBooks.size >= 20 && !fragment.discoverLoading }
        // the books are kept for the source and tag
        val key = ExploreFragment.modernDiscoverCacheKey("${site.baseUrl}/a", fragment.discoverCurrentUrl!!)
        idleUntil {
            val cache = fragment.readModernDiscoverCache("${site.baseUrl}/a", fragment.discoverCurrentUrl!!)
            cache?.books?.size == fragment.discoverBooks.size && cache.nextPage == fragment.discoverPage
        }
        assertTrue(appDb.cacheDao.get(key) != null)
        // a book put on the shelf is marked
        val first = fragment.discoverBooks[0]
        appDb.bookDao.insert(Book(bookUrl = "other", name = first.name, author = first.author))
        idleUntil {
            list.scrollToPosition(0)
            layoutList().findViewHolderForAdapterPosition(1)?.let { holder -> texts(holder.itemView).any { it.text == "已在书架" } } == true
        }
        assertTrue(texts(list.findViewHolderForAdapterPosition(2)!!.itemView).none { it.text == "已在书架" })
    }

    @Test
    fun choosingAnotherSourceKeepsItAndLoadsItsBooks() {
        importFromSite()
        idleUntil { fragment.discoverBooks.size >= 10 && !fragment.discoverLoading }
        fragment.binding.titleBar.toolbar.menu.performIdentifierAction(ExploreFragment.MENU_DISCOVER_SOURCE, 0)
        latestDialog().listView.performItemClick(null, 1, 1)
        idleUntil { fragment.discoverBooks.isNotEmpty() && fragment.discoverBooks.all { it.origin == "${site.baseUrl}/b" } }
        assertEquals("${site.baseUrl}/b", AppConfig.modernDiscoverySourceUrl)
        assertEquals("站点乙", fragment.binding.titleBar.toolbar.title)
    }
}
