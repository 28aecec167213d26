/*
 * Runs the modern discovery page against a source whose explore step starts
 * VerificationCodeActivity with an image URL, answers in that screen's Compose form, and checks
 * what the page then shows. exploreTyping holds the shared path: import the site's sources, open
 * MainActivity, switch to 站点丁 through the menu dialog, catch the started intent from the shadow
 * application, launch it by hand, and type the code that BookSite.code gives for the image's t
 * parameter. Each test passes a function that turns the right code into what gets typed. main is
 * assigned inside exploreTyping and destroyed after each test.
 */
package io.legado.app.ui.main.explore

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import io.legado.app.help.config.AppConfig
import io.legado.app.importSiteSources
import io.legado.app.passStartChecks
import io.legado.app.ui.association.VerificationCodeActivity
import io.legado.app.ui.main.MainActivity
import io.legado.app.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.booksite.BookSite

/** The discovery page of a source whose explore rule asks the user for the code in the site's picture. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class VerificationCodeExploreTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val site = BookSite().start()
    private lateinit var main: ActivityController<MainActivity>

    @After
    fun stop() {
        // main is lateinit, so this relies on exploreTyping having run in the test.
        main.destroy()
        site.stop()
    }

    /** Opens the modern discovery page, turns it to the code site's source and types [typed] of the picture's code. */
    private fun exploreTyping(typed: (String) -> String): ExploreFragment {
        passStartChecks()
        // the site's other sources come first: discovery pages left open by earlier tests stay on them
        importSiteSources(site, true, true)
        // The "/c" sources are added with clear = false, so the sources from the first import stay
        // in place.
        importSiteSources(site, true, path = "/c/sources.json", clear = false)
        AppConfig.discoveryPageMode = "modern"
        // With no remembered source, the page opens on one of the earlier imported sources, not
        // the code site.
        AppConfig.modernDiscoverySourceUrl = null
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragment = main.get().supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
        // The page must have loaded its first source's books before the menu switch is made.
        waitFor { fragment.discoverBooks.isNotEmpty() }
        val menu = fragment.binding.titleBar.toolbar.menu
        // The menu item is found by its title, and its id is what performIdentifierAction needs.
        menu.performIdentifierAction(menu.children.first { it.title == "切换书源" }.itemId, 0)
        // The index in discoverSources is used as the list position in the dialog, so the dialog
        // has to list the sources in that order.
        val picked = fragment.discoverSources.indexOfFirst { it.bookSourceName == "站点丁" }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, picked, picked.toLong())
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peek leaves the intent queued until nextStartedActivity takes it off the queue below.
        waitFor { app.peekNextStartedActivity()?.component?.className == VerificationCodeActivity::class.java.name }
        val intent = app.nextStartedActivity
        // Robolectric only records the started intent, so the activity is launched here with that
        // same intent.
        ActivityScenario.launch<VerificationCodeActivity>(intent)
        val imageUrl = intent.getStringExtra("imageUrl")!!
        // The image node's content description is the image URL; the wait allows up to 30 seconds.
        compose.waitUntilAtLeastOneExists(hasContentDescription(imageUrl), 30_000)
        // BookSite.code gives the expected code for the text after "t=", and the caller's function
        // decides what is actually typed.
        compose.onNode(hasSetTextAction()).performTextInput(typed(BookSite.code(imageUrl.substringAfter("t="))))
        compose.onNodeWithText("确定").performClick()
        return fragment
    }

    @Test
    fun theTypedCodeReachesTheSiteAndItsBooksShow() {
        val fragment = exploreTyping { it }
        // A full page of PAGE_SIZE books, all from the "/c" source, shows the code was accepted.
        waitFor { fragment.discoverBooks.size == BookSite.PAGE_SIZE && fragment.discoverBooks.all { it.origin == "${site.baseUrl}/c" } }
        // Tapping the discovery row brings the page forward so its Compose content holds the first
        // book's name.
        main.get().binding.sideNavDiscoveryRow.performClick()
        compose.onNodeWithText(BookSite.name(0)).assertExists()
    }

    @Test
    fun aWrongCodeShowsTheSitesRefusal() {
        // A leading "0" makes the typed code differ from the right one.
        val fragment = exploreTyping { "0$it" }
        waitFor { fragment.binding.tvDiscoverEmpty.isShown }
        // The first three characters of the empty-state text carry the site's status code.
        assertEquals("403", fragment.binding.tvDiscoverEmpty.text.take(3))
    }
}
