/*
 * Opens the dict rule list from the my page of `MainActivity`, at a 411dp phone width with native
 * graphics so that text is really measured. It adds a rule and renames it, checking the Room table
 * through `appDb.dictRuleDao` after each save. The tables are cleared first, so row counts start
 * at zero.
 */
package io.legado.app.ui.dict.rule

import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import io.legado.app.data.appDb
import io.legado.app.passStartChecks
import io.legado.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The dict rules from the my page at a phone's width, text measured: a rule is added, refused without a URL, and renamed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp")
class DictRuleActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Finds the editable field whose text or label matches `label`.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun myPageOpensTheListWhereARuleIsAddedAndRenamed() {
        appDb.clearAllTables()
        passStartChecks()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.sideNavMyConfigRow.performClick()
        // Scrolls the my page list, the scrollable that holds the backup entry or the dict entry,
        // until the dict entry is composed.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("备份与恢复") or hasText("词典规则"))).performScrollToNode(hasText("词典规则"))
        compose.onNodeWithText("词典规则").performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DictRuleActivity::class.java.name, intent.component!!.className)
        // The list is built from the recorded intent, since Robolectric starts no activity by
        // itself.
        Robolectric.buildActivity(DictRuleActivity::class.java, intent).setup()
        compose.onNodeWithText("添加").performClick()
        // 保存, the last of the five buttons, keeps a width that can be tapped
        compose.onNodeWithText("保存").assertWidthIsAtLeast(48.dp)
        field("名称").performTextInput("词典A")
        compose.onNodeWithText("保存").performClick()
        // Lets the save finish before the toast is read.
        compose.waitForIdle()
        // no URL rule: refused, nothing stored
        assertEquals("名称和URL规则不能为空", ShadowToast.getTextOfLatestToast())
        // The refused save wrote no row.
        assertEquals(0, appDb.dictRuleDao.getAll().size)
        field("URL规则").performTextInput("http://127.0.0.1/dict?word={{key}}")
        compose.onNodeWithText("保存").performClick()
        // The save is asynchronous, so the test waits up to 30 seconds for the single row.
        compose.waitUntil(30_000) { appDb.dictRuleDao.getAll().size == 1 }
        // the stored rule is listed; editing its name replaces the old row
        compose.waitUntil(30_000) { compose.onAllNodesWithText("词典A").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("词典A").performClick()
        field("名称").performTextReplacement("词典B")
        compose.onNodeWithText("保存").performClick()
        // The list of names being exactly `[词典B]` shows that the rename updated the row and did
        // not add a second one.
        compose.waitUntil(30_000) { appDb.dictRuleDao.getAll().map { it.name } == listOf("词典B") }
        compose.waitUntil(30_000) { compose.onAllNodesWithText("词典B").fetchSemanticsNodes().isNotEmpty() }
    }
}
