/*
 * Goes from the main activity's my page to the TXT TOC rules screen, adds a rule through the edit
 * dialog fragment, then reopens and edits it, checking the stored row after each save. editAndSave
 * is the shared step: it fills EditTexts in the dialog by view id and fires the toolbar's save
 * item. A caller must therefore open the dialog first, by tapping 添加 or a listed rule.
 */
package io.legado.app.ui.book.toc.rule

import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.passStartChecks
import io.legado.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The TXT TOC rules from the my page: a rule is added in the edit dialog, then edited in place. */
@RunWith(RobolectricTestRunner::class)
class TxtTocRuleActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * waitForIdle lets the dialog fragment attach before it is looked up. single fails if no
     * dialog or more than one is open. Fields not passed keep whatever text the dialog already
     * holds.
     */
    private fun TxtTocRuleActivity.editAndSave(vararg fields: Pair<Int, String>) {
        compose.waitForIdle()
        val view = (supportFragmentManager.fragments.single { it is TxtTocRuleEditDialog } as TxtTocRuleEditDialog).requireView()
        fields.forEach { (id, text) -> view.findViewById<EditText>(id)!!.setText(text) }
        view.findViewById<Toolbar>(R.id.tool_bar)!!.menu.performIdentifierAction(R.id.menu_save, 0)
    }

    @Test
    fun myPageOpensTheListWhereARuleIsAddedAndEdited() {
        appDb.clearAllTables()
        passStartChecks()
        // passStartChecks runs first so MainActivity starts without its start-up prompts.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.sideNavMyConfigRow.performClick()
        // The scrollable container is chosen as the one holding any of these row titles, joined
        // with or by reduce, so the scroll happens in the my page's list.
        compose.onNode(hasScrollAction() and hasAnyDescendant(
            listOf("备份与恢复", "词典规则", "TXT目录规则", "文件管理", "缓存管理").map { hasText(it) }.reduce { a, b -> a or b }))
            .performScrollToNode(hasText("TXT目录规则"))
        compose.onNodeWithText("TXT目录规则").performClick()
        // The tap only records an intent under Robolectric; the test checks its target class and
        // builds the rules activity from that same intent.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TxtTocRuleActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(TxtTocRuleActivity::class.java, intent).setup().get()
        compose.onNodeWithText("添加").performClick()
        activity.editAndSave(R.id.tv_rule_name to "章节", R.id.tv_rule_regex to "^第.+章.*", R.id.tv_rule_example to "第一章 开始")
        // Saving is awaited through the DAO, where exactly one row must appear.
        compose.waitUntil(30_000) { appDb.txtTocRuleDao.getAll().size == 1 }
        val stored = appDb.txtTocRuleDao.getAll().single()
        // replacement is null because its field was left empty when the rule was added.
        assertEquals(listOf("章节", "^第.+章.*", null, "第一章 开始"), listOf(stored.name, stored.rule, stored.replacement, stored.example))
        // the listed rule opens with its fields; saving keeps its row
        compose.waitUntil(30_000) { compose.onAllNodesWithText("章节").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("章节").performClick()
        // "$0" is literal text here, since a $ followed by a digit starts no Kotlin string
        // template. The name field is overwritten and the replacement field filled for the first
        // time.
        activity.editAndSave(R.id.tv_rule_name to "章节二", R.id.tv_rule_replacement to "$0")
        compose.waitUntil(30_000) { appDb.txtTocRuleDao.getAll().map { it.name } == listOf("章节二") }
        // Comparing with a copy of the first stored row, changed only in name and replacement,
        // shows the same row was updated: no new row, and id and regex unchanged.
        assertEquals(stored.copy(name = "章节二", replacement = "$0"), appDb.txtTocRuleDao.getAll().single())
        // The list must also show the new name once it refreshes.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("章节二").fetchSemanticsNodes().isNotEmpty() }
    }
}
