/*
 * Opens the My page from the main screen's side navigation, then clicks each entry in turn. After
 * each click it checks which activity the app was asked to start, and for ConfigActivity which
 * section extra it carries. Rows further down the list are reached through scrollTo, which finds
 * the scrolling container and scrolls the wanted row into view before clicking it.
 */
package io.legado.app.ui.main

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.legado.app.passStartChecks
import io.legado.app.ui.config.AdvancedTipManageActivity
import io.legado.app.ui.config.AdvancedTitleManageActivity
import io.legado.app.ui.config.ShareNoteTemplateManageActivity
import io.legado.app.ui.config.BubbleManageActivity
import io.legado.app.ui.config.ConfigActivity
import io.legado.app.ui.config.CoverCollectionManageActivity
import io.legado.app.ui.config.LibraryContainerManageActivity
import io.legado.app.ui.config.TopBarManageActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyPageTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    // the list matched by any row title, as rows leave the tree while it scrolls
    private val rows = listOf("备份与恢复", "书库容器", "气泡管理", "页眉页脚动画", "章节标题动画", "摘录分享模板", "封面集管理")

    /**
     * The scroll container is matched as the node with a scroll action that has any of the listed
     * titles below it. The matchers are joined with "or" by reduce, which needs a non-empty list.
     * After scrolling, a fresh node is looked up by the wanted text, because the earlier node may
     * have left the tree.
     */
    private fun scrollTo(text: String) = compose
        .onNode(hasScrollAction() and hasAnyDescendant(rows.map { hasText(it) }.reduce { a, b -> a or b }))
        .performScrollToNode(hasText(text)).let { compose.onNodeWithText(text) }

    @Test
    fun myPageOpensEachScreen() {
        passStartChecks()
        ActivityScenario.launch(MainActivity::class.java).use {
            // nextStartedActivity returns the oldest recorded start and removes it, so each
            // assertion below consumes exactly the launch made by the click just before it.
            val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
            it.onActivity { main -> main.binding.sideNavMyConfigRow.performClick() }
            // The top rows are visible without scrolling, so they are clicked directly.
            compose.onNodeWithText("备份与恢复").performClick()
            app.nextStartedActivity.run {
                assertEquals(ConfigActivity::class.java.name, component!!.className)
                // Backup and restore opens ConfigActivity on its backup section, not a separate
                // activity.
                assertEquals(ConfigActivity.BACKUP_CONFIG, getStringExtra(ConfigActivity.EXTRA_CONFIG))
            }
            compose.onNodeWithText("发现与订阅").performClick()
            // 发现与订阅 also opens ConfigActivity, distinguished only by the EXTRA_CONFIG value.
            assertEquals(
                ConfigActivity.DISCOVERY_SUBSCRIPTION_CONFIG,
                app.nextStartedActivity.getStringExtra(ConfigActivity.EXTRA_CONFIG)
            )
            compose.onNodeWithText("书库容器").performClick()
            assertEquals(LibraryContainerManageActivity::class.java.name, app.nextStartedActivity.component!!.className)
            scrollTo("顶栏管理").performClick()
            assertEquals(TopBarManageActivity::class.java.name, app.nextStartedActivity.component!!.className)
            scrollTo("底栏图标").performClick()
            assertEquals(io.legado.app.ui.config.NavigationBarManageActivity::class.java.name, app.nextStartedActivity.component!!.className)
            scrollTo("气泡管理").performClick()
            assertEquals(BubbleManageActivity::class.java.name, app.nextStartedActivity.component!!.className)
            scrollTo("页眉页脚动画").performClick()
            assertEquals(AdvancedTipManageActivity::class.java.name, app.nextStartedActivity.component!!.className)
            scrollTo("章节标题动画").performClick()
            assertEquals(AdvancedTitleManageActivity::class.java.name, app.nextStartedActivity.component!!.className)
            scrollTo("摘录分享模板").performClick()
            assertEquals(ShareNoteTemplateManageActivity::class.java.name, app.nextStartedActivity.component!!.className)
            scrollTo("封面集管理").performClick()
            assertEquals(CoverCollectionManageActivity::class.java.name, app.nextStartedActivity.component!!.className)
        }
    }
}
