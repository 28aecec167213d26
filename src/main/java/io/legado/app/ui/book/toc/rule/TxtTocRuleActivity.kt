package io.legado.app.ui.book.toc.rule

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.TxtTocRule
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppRuleListScreen
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.utils.showDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The TXT TOC rules: a tap edits one, its menu deletes it; "add" makes one. */
class TxtTocRuleActivity : AppCompatActivity() {

    private var rules by mutableStateOf(emptyList<TxtTocRule>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ComposeView(this).apply { setContent {
            LegadoComposeTheme {
                AppRuleListScreen(getString(R.string.txt_toc_rule), rules, { it.id }, { showDialogFragment(TxtTocRuleEditDialog(null)) }) { rule, palette ->
                    AppManagementListRow(
                        title = rule.name,
                        palette = palette,
                        subtitle = rule.rule,
                        onClick = { showDialogFragment(TxtTocRuleEditDialog(rule.id)) },
                        moreActions = listOf(AppManagementMenuAction(getString(R.string.delete)) {
                            update { appDb.txtTocRuleDao.delete(rule.id) }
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
                appDb.txtTocRuleDao.getAll()
            }
        }
    }
}
