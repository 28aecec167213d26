/*
 * Lists the TXT TOC rules by giving AppRuleListActivity how to load all rules, key each row by id,
 * open the edit dialog and draw a row with a delete action.
 */
package io.legado.app.ui.book.toc.rule

import androidx.compose.runtime.Composable
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.TxtTocRule
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppManagementPalette
import io.legado.app.ui.widget.compose.AppRuleListActivity
import io.legado.app.utils.showDialogFragment

/** The TXT TOC rules: a tap edits one, its menu deletes it; "add" makes one. */
class TxtTocRuleActivity : AppRuleListActivity<TxtTocRule>(R.string.txt_toc_rule) {

    override fun getAll() = appDb.txtTocRuleDao.getAll()

    /**
     * Rows are keyed by rule id.
     */
    override fun key(rule: TxtTocRule) = rule.id

    /**
     * A null rule opens the dialog with no id, which edits a new rule.
     */
    override fun edit(rule: TxtTocRule?) = showDialogFragment(TxtTocRuleEditDialog(rule?.id))

    @Composable
    override fun RuleRow(rule: TxtTocRule, palette: AppManagementPalette) = AppManagementListRow(
        title = rule.name,
        palette = palette,
        subtitle = rule.rule,
        onClick = { edit(rule) },
        moreActions = listOf(AppManagementMenuAction(getString(R.string.delete)) {
            // Deletes by id inside the base class's update.
            update { appDb.txtTocRuleDao.delete(rule.id) }
        }),
    )
}
