/*
 * Lists the dictionary rules through the shared rule-list screen, with the database as the source.
 * Changes go through update, and rules are identified by name: the list key, the edit dialog and
 * delete all use it.
 */
package io.legado.app.ui.dict.rule

import androidx.compose.runtime.Composable
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.DictRule
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppManagementPalette
import io.legado.app.ui.widget.compose.AppRuleListActivity
import io.legado.app.utils.showDialogFragment

/** The dict rules: a tap edits one, its switch enables it, its menu deletes it; "add" makes one. */
class DictRuleActivity : AppRuleListActivity<DictRule>(R.string.dict_rule) {

    override fun getAll() = appDb.dictRuleDao.getAll()

    override fun key(rule: DictRule) = rule.name

    override fun edit(rule: DictRule?) = showDialogFragment(DictRuleEditDialog(rule?.name))

    @Composable
    override fun RuleRow(rule: DictRule, palette: AppManagementPalette) = AppManagementListRow(
        title = rule.name,
        palette = palette,
        subtitle = rule.urlRule,
        switchChecked = rule.enabled,
        onSwitchCheckedChange = { update { appDb.dictRuleDao.insert(rule.copy(enabled = it)) } },
        onClick = { edit(rule) },
        moreActions = listOf(AppManagementMenuAction(getString(R.string.delete)) {
            // Deletion goes by name, the same key the list uses.
            update { appDb.dictRuleDao.delete(rule.name) }
        }),
    )
}
