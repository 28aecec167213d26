package io.legado.app.ui.dict.rule

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.DictRule
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppRuleListScreen
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.utils.showDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The dict rules: a tap edits one, its switch enables it, its menu deletes it; "add" makes one. */
class DictRuleActivity : AppCompatActivity() {

    private var rules by mutableStateOf(emptyList<DictRule>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ComposeView(this).apply { setContent {
            LegadoComposeTheme {
                AppRuleListScreen(getString(R.string.dict_rule), rules, { it.name }, { showDialogFragment(DictRuleEditDialog(null)) }) { rule, palette ->
                    AppManagementListRow(
                        title = rule.name,
                        palette = palette,
                        subtitle = rule.urlRule,
                        switchChecked = rule.enabled,
                        onSwitchCheckedChange = { update { appDb.dictRuleDao.insert(rule.copy(enabled = it)) } },
                        onClick = { showDialogFragment(DictRuleEditDialog(rule.name)) },
                        moreActions = listOf(AppManagementMenuAction(getString(R.string.delete)) {
                            update { appDb.dictRuleDao.delete(rule.name) }
                        }),
                    )
                }
            }
        } })
        loadRules()
    }

    fun loadRules() = update {}

    private fun update(block: () -> Unit) {
        lifecycleScope.launch {
            rules = withContext(Dispatchers.IO) {
                block()
                appDb.dictRuleDao.getAll()
            }
        }
    }
}
