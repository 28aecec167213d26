/*
 * Opens ConfigActivity on its discovery and subscription page and drives the Compose rows by their
 * labels. Each choice is checked twice: in the stored value (AppConfig or the default preferences)
 * and in the Boolean events posted on "notifyMain". The test also checks that the discovery layout
 * row is enabled only while the new discovery style is chosen.
 */
package io.legado.app.ui.config

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.help.config.AppConfig
import io.legado.app.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoverySubscriptionConfigFragmentTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Opens a row's popup and clicks an option; the caller passes the row label and the option
     * label.
     */
    private fun choose(row: String, option: String) {
        compose.onNodeWithText(row).performClick()
        // the popup is the newest window; the rows' summaries show the same labels
        compose.onAllNodesWithText(option).onLast().performClick()
        // The condition never holds, so this call is only a pause that lets the stored choice and
        // its posted event settle before the caller checks them.
        idleUntil(4) { false }
    }

    @Test
    fun choicesAreStoredAndPostedAndTheLayoutWaitsForTheModernPage() {
        val posted = mutableListOf<Boolean>()
        ActivityScenario.launch<ConfigActivity>(
            Intent(ApplicationProvider.getApplicationContext(), ConfigActivity::class.java)
                .putExtra(ConfigActivity.EXTRA_CONFIG, ConfigActivity.DISCOVERY_SUBSCRIPTION_CONFIG)
        ).use {
            // observeForever collects every posted value without a lifecycle owner for the whole
            // test.
            it.onActivity { LiveEventBus.get<Boolean>("notifyMain").observeForever { value -> posted += value } }
            compose.onNodeWithText("发现页布局").assertIsEnabled()

            choose("发现页样式", "经典")
            assertEquals("legacy", AppConfig.discoveryPageMode)
            // Choosing the classic discovery style posts exactly one event, with false.
            assertEquals(listOf(false), posted)
            compose.onNodeWithText("发现页布局").assertIsNotEnabled()

            choose("发现页样式", "新版")
            compose.onNodeWithText("发现页布局").performClick()
            compose.onNodeWithText("网格").performClick()
            idleUntil(4) { false }
            // Choosing the grid option stores layout 3.
            assertEquals(3, AppConfig.discoveryPageLayout)
            compose.onNodeWithText("当前：网格（仅新版发现页）").assertExists()

            choose("订阅页样式", "经典")
            val prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
            // The default passed here is true, so reading false proves that the subscription
            // choice was written.
            assertEquals(false, prefs.getBoolean("modernRssPage", true))
            // Four events in all, one per choice made: the two discovery styles, the grid layout
            // and the subscription style.
            assertEquals(4, posted.size)
        }
    }
}
