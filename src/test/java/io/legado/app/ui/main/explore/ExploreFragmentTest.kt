/*
 * Drives the legacy discovery page of MainActivity against the local BookSite. Before each test,
 * start clears the database, sets legacy mode and builds the activity. It then runs
 * importFromSite, so every test begins with 站点甲 and 站点乙 listed. Views are read through the
 * RecyclerView holders after a forced layout, and through the dialogs and toasts Robolectric
 * records. Screens started by intent are rebuilt by hand from the recorded intent. The tests cover
 * a tag's paged books, select tags, script tags, pinning and deleting, import options, the
 * private-network switch, the mode switch, and leaving the page while tags load.
 */
package io.legado.app.ui.main.explore

import androidx.preference.PreferenceManager
import androidx.core.content.edit
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.widget.CheckBox
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import io.legado.app.data.entities.BookSource
import io.legado.app.idleUntil
import io.legado.app.ui.config.ConfigActivity
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.robolectric.shadows.ShadowToast
import io.legado.app.data.appDb
import io.legado.app.help.source.exploreKinds
import io.legado.app.passStartChecks
import io.legado.app.ui.book.explore.ExploreShowActivity
import io.legado.app.ui.book.explore.ExploreShowViewModel
import io.legado.app.ui.main.MainActivity
import io.legado.app.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.booksite.BookSite

/** The discovery page from the start: sources imported from the stand-in site, their tags and books. */
@RunWith(RobolectricTestRunner::class)
class ExploreFragmentTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val site = BookSite().start()
    private lateinit var activity: MainActivity
    private lateinit var fragment: ExploreFragment

    @Before
    fun start() {
        appDb.clearAllTables()
        passStartChecks()
        // Set before the activity is built, so the page opens in legacy mode.
        io.legado.app.help.config.AppConfig.discoveryPageMode = "legacy"
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
        importFromSite()
    }

    @After
    fun stop() = site.stop()

    /**
     * Flattens a view tree into every TextView in depth-first order. EditText and CheckBox are
     * TextView subclasses, so callers pick them out with filterIsInstance or a cast.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Enters the site's source file in the import dialog and returns the sources' list once it shows. */
    private fun enterSiteUrl(): AlertDialog {
        fragment.binding.titleBar.toolbar.menu.performIdentifierAction(ExploreFragment.MENU_IMPORT, 0)
        val input = latestDialog()
        // The toast is captured before the click, so idleUntil can tell a new toast (a refused
        // import) from an older one.
        val toast = ShadowToast.getLatestToast()
        texts(input.window!!.decorView).filterIsInstance<EditText>().single().setText("${site.baseUrl}/sources.json")
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Stops when either the list of sources replaces the input dialog or a new toast shows. On
        // a toast, the returned dialog is still the input dialog.
        idleUntil { latestDialog() !== input || ShadowToast.getLatestToast() !== toast }
        return latestDialog()
    }

    private fun importFromSite() {
        PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit { putBoolean("importAllowPrivateNetwork", true) }
        assertTrue(fragment.binding.tvEmptyMsg.isShown)
        val choice = enterSiteUrl()
        val list = choice.listView
        // Both sources are marked 新增 because the database was just cleared.
        assertEquals(listOf("站点甲（新增）", "站点乙（新增）"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for both rows and for the toast that counts the imported sources.
        waitFor { fragment.adapter.itemCount == 2 && ShadowToast.getTextOfLatestToast() == "导入 2 个书源" }
    }

    /** Opens the first source and returns its tag views once they are shown. */
    private fun openTags(): List<TextView> {
        holder(0).run {
            assertEquals("站点甲", name.text)
            // Tapping the name expands the source's tags; the wait below expects five of them.
            name.performClick()
        }
        waitFor { texts(holder(0).tags).size == 5 }
        return texts(holder(0).tags)
    }

    private fun holder(position: Int, page: ExploreFragment = fragment): ExploreFragment.ExploreAdapter.Holder {
        val list = page.binding.rvFind
        // An exact 1000×2000 measure and layout make the RecyclerView create its holders. Without
        // them, findViewHolderForAdapterPosition returns null and the cast fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(position) as ExploreFragment.ExploreAdapter.Holder
    }

    @Test
    fun tagOpensItsBooksPageByPage() {
        val tags = openTags()
        assertEquals(listOf("排序", "全部", "玄幻", "都市", "历史"), tags.map { it.text.toString() })
        tags.first { it.text == "玄幻" }.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        val show = Robolectric.buildActivity(ExploreShowActivity::class.java, intent).setup().get()
        assertEquals("玄幻", show.binding.titleBar.toolbar.title)
        val model = ViewModelProvider(show)[ExploreShowViewModel::class.java]
        // Waits for the first page of 10 books.
        waitFor { model.books.value.size >= 10 }
        // 30 books of the category, 10 a page; the fourth page brings nothing and ends the list
        waitFor {
            // While the state is MORE, the next page is requested. With 30 books at 10 a page,
            // pages one to three fill the list and the fourth, empty, sets END.
            if (model.state.value == ExploreShowViewModel.State.MORE) model.explore()
            model.state.value == ExploreShowViewModel.State.END
        }
        assertTrue(model.books.value.all { it.kind == "玄幻" && it.origin == "${site.baseUrl}/a" })
        // Thirty distinct URLs show that no book repeats across pages.
        assertEquals(30, model.books.value.map { it.bookUrl }.distinct().size)
        // The shown books are also stored in searchBookDao with their kind.
        assertEquals("玄幻", appDb.searchBookDao.getSearchBook(model.books.value[0].bookUrl)?.kind)
    }

    @Test
    fun selectTagStoresItsValueAndReloadsTheTags() {
        openTags().first { it.text == "排序" }.performClick()
        waitFor { latestDialog().listView?.adapter?.getItem(0) == "热门" }
        val dialog = latestDialog()
        // Position 1 of the option list is 最新.
        dialog.listView.performItemClick(null, 1, 1)
        val source = appDb.bookSourceDao.getBookSource("${site.baseUrl}/a")!!
        assertEquals("最新", fragment.getDiscoverInfoMap(source.bookSourceUrl)["排序"])
        // the tags are read again with the stored value, which is kept with them
        waitFor { appDb.cacheDao.get("infoMap_${source.bookSourceUrl}")?.value?.contains("最新") == true }
        val url = runBlocking { source.exploreKinds() }.first { it.title == "玄幻" }.url!!
        // The URL is passed as the failure message. Once the tags are read again, 玄幻's URL carries
        // the chosen sort.
        assertTrue(url, url.contains("sort=new"))
    }

    @Test
    fun buttonTagScriptOpensAnExplorePage() {
        openTags().first { it.text == "全部" }.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("全部", intent.getStringExtra("exploreName"))
        // The {{page}} placeholder is passed on unexpanded in the URL.
        assertEquals("/a/explore?cat=全部&page={{page}}", intent.getStringExtra("exploreUrl"))
        assertEquals("${site.baseUrl}/a", intent.getStringExtra("sourceUrl"))
    }

    @Test
    fun longPressPinsOrDeletesASource() {
        holder(1).name.performLongClick()
        // The first option on the long-press menu pins the source, so 站点乙 moves to the top of the
        // enabled list.
        latestDialog().listView.performItemClick(null, 0, 0)
        waitFor { appDb.bookSourceDao.allEnabledPart.first().bookSourceName == "站点乙" }
        holder(0).name.performLongClick()
        // The second option deletes the source now at the top, which leaves one row.
        latestDialog().listView.performItemClick(null, 1, 1)
        waitFor { fragment.adapter.itemCount == 1 }
    }

    @Test
    fun chosenImportOptionsReachTheStoredSource() {
        val url = "${site.baseUrl}/a"
        // The existing source gets a different name, a group and enabled = false, so the effect of
        // the import options can be seen.
        appDb.bookSourceDao.insert(appDb.bookSourceDao.getBookSource(url)!!.copy(bookSourceName = "我的甲", bookSourceGroup = "旧组", enabled = false))
        val choice = enterSiteUrl()
        // Clicks the first entry of the list, 站点甲, before setting the options.
        choice.listView.performItemClick(null, 0, 0)
        val options = texts(choice.window!!.decorView)
        (options.first { it.text == "保留原名" } as CheckBox).isChecked = false
        (options.first { it.text == "追加分组（不勾选则替换原分组）" } as CheckBox).isChecked = true
        options.filterIsInstance<EditText>().single().setText("导入")
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { appDb.bookSourceDao.getBookSource(url)!!.bookSourceName == "站点甲" }
        val source = appDb.bookSourceDao.getBookSource(url)!!
        // With append checked, the new group "导入" is added after the old one. The imported source
        // also stays disabled, as it was before.
        assertEquals("旧组,导入", source.bookSourceGroup)
        assertFalse(source.enabled)
    }

    @Test
    fun privateNetworkImportFollowsItsSwitch() {
        // Opens the discovery subscription settings and taps the private-network switch; use
        // closes the scenario afterwards.
        fun flipSwitch() = ActivityScenario.launch<ConfigActivity>(
            Intent(activity, ConfigActivity::class.java).putExtra(ConfigActivity.EXTRA_CONFIG, ConfigActivity.DISCOVERY_SUBSCRIPTION_CONFIG)
        ).use { compose.onNodeWithText("允许导入内网地址").performClick() }
        // importFromSite turned the switch on, so this first flip turns it off.
        flipSwitch()
        enterSiteUrl()
        // With the switch off, the import is refused with a toast naming the host.
        assertEquals("拒绝访问内网地址：127.0.0.1", ShadowToast.getTextOfLatestToast())
        flipSwitch()
        // The second flip turns it back on, and the list shows both sources again.
        assertEquals(2, enterSiteUrl().listView.adapter.count)
    }

    @Test
    fun aModeChangeShowsOnThePageWithoutANewStart() {
        ActivityScenario.launch<ConfigActivity>(
            Intent(activity, ConfigActivity::class.java).putExtra(ConfigActivity.EXTRA_CONFIG, ConfigActivity.DISCOVERY_SUBSCRIPTION_CONFIG)
        ).use {
            compose.onNodeWithText("发现页样式").performClick()
            // onLast picks the final match, since 新版 can appear more than once on the screen.
            compose.onAllNodesWithText("新版").onLast().performClick()
        }
        // The modern view appears and the legacy list hides without the activity being recreated.
        waitFor { fragment.binding.llModernDiscovery.isVisible && !fragment.binding.swipeRefreshLayout.isVisible }
    }

    @Test
    fun leavingThePageWhileTagsLoadShowsNothingAndAFailureStillToasts() {
        // customOrder 9 places this source third, and its exploreUrl script throws when the tags
        // load.
        appDb.bookSourceDao.insert(BookSource("http://down", "坏源", customOrder = 9, exploreUrl = "@js:throw '站点无法访问'"))
        waitFor { fragment.adapter.itemCount == 3 }
        // Starts loading the failing source's tags.
        holder(2).name.performClick()
        // the page goes while its tags load
        activity.binding.viewPagerMain.setCurrentItem(4, false)
        // The condition never holds, so this simply idles for its whole limit and lets the load
        // finish.
        idleUntil(10) { false }
        // (a toast of a page left open by another test may show meanwhile)
        assertFalse(ShadowToast.getTextOfLatestToast()?.contains("站点无法访问") == true)
        activity.binding.viewPagerMain.setCurrentItem(1, false)
        // The fragment is looked up again, because the page may have been recreated after the
        // pager moved.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
        waitFor { page.adapter.itemCount == 3 }
        holder(2, page).name.performClick()
        // Opening the failing source on the page now shown reports the failure through a toast.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("站点无法访问") == true }
    }
}
